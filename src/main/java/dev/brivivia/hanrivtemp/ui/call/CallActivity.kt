/*
 * Shows a screen of three hotline buttons; tapping one opens the phone dialer with that number
 * filled in rather than placing the call. onCreate inflates the layout, makes the return button
 * close the screen, and hands settingObjects plus the values in Session.globalConfig.configMap to
 * a ConfigAdapter bound to the recycler view. Each button's click runs showDial, which builds one
 * dial intent per number, keeps it in intentCache and starts it.
 */
package dev.brivivia.hanrivtemp.ui.call

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import dev.brivivia.hanrivtemp.R
import dev.brivivia.hanrivtemp.Session
import dev.brivivia.hanrivtemp.config.CategoryConfigObject
import dev.brivivia.hanrivtemp.config.config
import dev.brivivia.hanrivtemp.databinding.ActivityCallBinding
import dev.brivivia.hanrivtemp.ui.config.ConfigAdapter
import dev.brivivia.hanrivtemp.ui.config.ParentAdapter
import java.util.HashMap

class CallActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCallBinding

    private var recyclerAdapter: ParentAdapter? = null

    /**
     * Keyed by the digits given to showDial, e.g. "1393" maps to an intent for tel:1393; entries
     * are never removed, so with these buttons it holds at most three.
     */
    private val intentCache: MutableMap<String, Intent> = HashMap()

    /**
     * Built when the activity object is constructed, before onCreate, so the click lambdas capture
     * this instance.
     */
    val settingObjects: List<CategoryConfigObject> = config {
        category {
            setId("tel")
            items {
                button {
                    setId("call_1388")
                    setTitle("청소년 전화 1388")
                    setOnClickListener {
                        showDial("1388")
                    }
                }
                button {
                    setId("call_15889191")
                    setTitle("한국 생명의 전화 1588-9191")
                    setOnClickListener {
                        // The number is passed without the hyphen that appears in the title.
                        showDial("15889191")
                    }
                }
                button {
                    setId("call_1393")
                    setTitle("자살 예방 상담전화 1393")
                    setOnClickListener {
                        showDial("1393")
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCallBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.statusBarColor = getColor(R.color.colorStatusbarNight)

        binding.buttonReturn.setOnClickListener {
            finish()
        }

        ConfigAdapter.Builder(this) {
            bind(binding.recyclerView)
            lifecycleOwner(this@CallActivity)
            configs { settingObjects }
            savedData(Session.globalConfig.configMap)
        }.build()
    }

    fun showDial(tel: String) {
        // Dial intents are built once per number and reused
        if (!intentCache.containsKey(tel)) {
            // ACTION_DIAL only opens the dialer, so no call-phone permission is needed.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$tel"))
            intentCache[tel] = intent
        }

        // getValue throws on a missing key, but the block above always stores one first.
        startActivity(intentCache.getValue(tel))
    }
}
