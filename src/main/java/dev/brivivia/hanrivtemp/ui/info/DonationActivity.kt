/*
 * Shows a donation screen whose list comes from a config DSL: a purchase-record category built
 * from stored timestamps, then in-app product buttons and an external link button. Tapping a
 * product button calls purchaseProduct, which goes through the lazily created BillingProcessor,
 * and billing results come back through the IBillingHandler callbacks at the end of the class.
 * Purchase times live in the purchaseDate map, which is mirrored as JSON in the "general"
 * preferences and read again whenever the record category is rebuilt. A "premium" flag in the same
 * preferences is set when a purchase completes or an owned product turns up without a record.
 */
package dev.brivivia.hanrivtemp.ui.info

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import coil.Coil
import coil.request.ImageRequest
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.PurchaseInfo
import dev.brivivia.hanrivtemp.R
import dev.brivivia.hanrivtemp.Session
import dev.brivivia.hanrivtemp.config.ButtonConfigObject
import dev.brivivia.hanrivtemp.config.ConfigItemBuilder
import dev.brivivia.hanrivtemp.config.config
import dev.brivivia.hanrivtemp.databinding.ActivityDonationBinding
import dev.brivivia.hanrivtemp.ui.config.ConfigAdapter
import dev.brivivia.hanrivtemp.utils.formatDate
import dev.brivivia.hanrivtemp.utils.getWaveImageByTime
import dev.brivivia.hanrivtemp.utils.setSlideTransition
import kotlinx.serialization.encodeToString
import kotlin.properties.Delegates

class DonationActivity: AppCompatActivity(), BillingProcessor.IBillingHandler {

    /**
     * Product IDs are passed to the billing processor and also used as button ids, which is how a
     * stored record is matched back to its button.
     */
    companion object {
        private const val PRODUCT_SMALL_COFFEE = "donate_coffee"
        private const val PRODUCT_BIG_COFFEE = "donate_bigger_coffee"
        private const val PRODUCT_SA_DOLLAR = "donate_sa_dallar"
        private const val PRODUCT_MACBOOK = "donate_macbook"
        private const val PRODUCT_AMAZING = "donate_amazing"
    }

    /**
     * The first category must stay at index 0 and hold the product buttons, because
     * getButtonByProductId searches only items[0]; moving it would drop every entry from the
     * record list.
     */
    private val items by lazy {
        config {
            this.category {
                id = "donation_google"
                title = "일반 후원"
                textColor = Color.parseColor("#1CA7EC")
                items {
                    button {
                        id = "desc"
                        title = "정보"
                        iconTintColor = getColor(R.color.text)
                        description = "아래 후원들은 광고 제거 기능과 수온 기록 수 제한 해제를 포함합니다."
                    }
                    // Each addButton call ties the button id and its click handler to the same
                    // product ID.
                    addButton(
                        productId = PRODUCT_SMALL_COFFEE,
                        title = "개발자에게 커피 한 잔 사주기",
                        desc = "1,000 KRW",
                        iconResId = R.drawable.ic_coffee_cup,
                        iconTintColor = color { "#6455A1" }
                    )
                    addButton(
                        productId = PRODUCT_BIG_COFFEE,
                        title = "개발자에게 더 큰 커피 사주기",
                        desc = "2,000 KRW",
                        iconResId = R.drawable.ic_coffee_big,
                        iconTintColor = color { "#C073A0" }
                    )
                    addButton(
                        productId = PRODUCT_SA_DOLLAR,
                        title = "개발자에게 사딸라 후원하기",
                        desc = "5,189 KRW, 23/07/08 기준",
                        iconResId = R.drawable.sa_dallar
                    )
                    addButton(
                        productId = PRODUCT_MACBOOK,
                        title = "개발자는 맥북이 갖고싶어요",
                        desc = "10,000 KRW",
                        iconResId = R.drawable.ic_round_laptop_mac_24,
                        iconTintColor = color { "#D47E97" }
                    )
                    addButton(
                        productId = PRODUCT_AMAZING,
                        title = "매일 아침 일어나며 당신을 위해 기도하겠습니다",
                        desc = "100,000 KRW",
                        iconResId = R.drawable.ic_heart,
                        iconTintColor = color { "#F59193" }
                    )
                }
            }
            category {
                id = "donation_toss"
                title = "기타 후원"
                textColor = Color.parseColor("#1CA7EC")
                items {
                    button {
                        id = "desc"
                        title = "정보"
                        description = "아래 후원들은 광고 제거 기능을 포함하지 않습니다."
                        iconTintColor = getColor(R.color.text)
                        onClickListener = {
                        }
                    }
                    button {
                        id = "toss"
                        title = "토스로 후원하기"
                        iconResId = R.drawable.ic_toss
                        onClickListener = {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://toss.me/sampledonor"))
                            startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds both the "purchaseDate" JSON string and the "premium" flag.
     */
    private val pref: SharedPreferences by lazy {
        getSharedPreferences("general", MODE_PRIVATE)
    }

    /**
     * Keys are product IDs and values are epoch milliseconds; a missing preference or a stored
     * JSON null both give an empty HashMap.
     */
    private val purchaseDate: MutableMap<String, Long> by lazy {
        pref.getString("purchaseDate", null)
            ?.let { name ->
                Session.json.decodeFromString<HashMap<String, Long>?>(name)
            } ?: HashMap()
    }

    private var isBpInitialized = false
    /**
     * Created and initialized on first access, which only happens from purchaseProduct and
     * getPurchaseDate, so opening the screen alone does not start billing; isBpInitialized records
     * that this has happened.
     */
    private val bp: BillingProcessor by lazy {
        isBpInitialized = true
        BillingProcessor.newBillingProcessor(this, getString(R.string.bp_license_key), this).apply {
            initialize()
        }
    }

    /**
     * Assigned in onCreate; reading it earlier throws IllegalStateException, so savePurchaseDate
     * only works once the activity is created.
     */
    private var adapter: ConfigAdapter by Delegates.notNull()

    private var binding: ActivityDonationBinding by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        setSlideTransition()
        super.onCreate(savedInstanceState)
        binding = ActivityDonationBinding.inflate(layoutInflater).also { setContentView(it.root) }

        window.statusBarColor = getColor(R.color.colorStatusbarNight)

        binding.imageViewLogo.apply {
            Coil.imageLoader(context).enqueue(
                ImageRequest.Builder(context)
                    .data(getWaveImageByTime())
                    .target(this)
                    .build()
            )
        }

        // Fades the header over the first 200 px of scroll: scrollY 100 gives 1 - 100/200 = 0.5,
        // and anything above 200 or below 0 gives 0.
        binding.scroll.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            val value = if (scrollY in 0..200) 1 - (scrollY / 200f) else 0f
            binding.apply {
                imageViewLogo.alpha = value
                title.alpha         = value
                subTitle.alpha      = value
            }
        }

        binding.leave.setOnClickListener {
            finish()
        }

        // The configs block reads purchaseDate each time it runs, so the record category comes
        // before the product categories and reflects whatever the map holds then.
        adapter = ConfigAdapter.Builder(this) {
            bind(binding.recyclerView)
            lifecycleOwner(this@DonationActivity)
            configs {
                getDonationStateConfig() + items
            }
        }.build()
    }

    /**
     * An owned product shows a thank-you sheet instead of buying again; otherwise the store
     * purchase flow starts.
     */
    private fun purchaseProduct(productId: String) {
        with(bp) {
            if (isPurchased(productId)) {
                MaterialDialog(binding.root.context, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                    lifecycleOwner()
                    cornerRadius(30f)
                    cancelOnTouchOutside(true)
                    title(text = "이미 후원이 완료 되었어요.")
                    message(text = "후원 해 주셔서 감사합니다 ⸜(*ˊᗜˋ*)⸝\n더 열심히 할게요!")
                    positiveButton(text = "확인") { dismiss() }
                }.show()
                // Runs only when the store reports the product as owned but the map has no entry
                // for it; the store's own purchase time is saved and premium is set, so a later
                // tap of the same button just shows the sheet.
                if (!purchaseDate.containsKey(productId)) {
                    savePurchaseDate(productId)
                    setPremium()
                }
                return@with
            }
            // The current time is stored right after the purchase flow starts, without waiting for
            // onProductPurchased.
            purchase(this@DonationActivity, productId)
            savePurchaseDate(productId, System.currentTimeMillis())
        }
    }

    /**
     * With no date given, the time is read from the billing processor. The whole map is re-encoded
     * and overwrites the stored string, so saving an existing product ID replaces its timestamp.
     */
    private fun savePurchaseDate(productId: String, date: Long? = null) {
        val purchaseDate = date ?: getPurchaseDate(productId)
        this.purchaseDate[productId] = purchaseDate
        val dates = Session.json.encodeToString(this.purchaseDate)
        pref.edit {
            putString("purchaseDate", dates)
        }
        // Reloads the list so the record category, rebuilt from purchaseDate, can show the new
        // entry.
        adapter.reload()
    }

    /**
     * Expects the processor to hold purchase info for productId; it is reached only after
     * isPurchased returned true for that ID.
     */
    private fun getPurchaseDate(productId: String): Long
        = with(bp.getPurchaseInfo(productId)!!.purchaseData) {
            purchaseTime.time
        }

    private fun setPremium()
            = pref.edit {
        putBoolean("premium", true)
    }

    /**
     * Either one placeholder button when nothing is recorded, or one entry per recorded product.
     */
    private fun getDonationStateConfig()
        = config {
            this.category {
                id = "donation_info"
                title = "후원 기록"
                textColor = Color.parseColor("#1CA7EC")
                items {
                    if (purchaseDate.isEmpty()) {
                        button {
                            id = "no_purchase_data"
                            title = "아직 후원 해주신 기록이 없어요.."
                            description = "만약 후원 이후에도 이 목록이 표시되지 않는다면, 후원 버튼을 다시 눌러 데이터를 갱신 해 주세요."
                            iconResId = R.drawable.ic_round_error_24
                            iconTintColor = getColor(R.color.text)
                        }
                    } else {
                        // The map is a HashMap, so entries follow hash order, not purchase time.
                        for ((productId, timestamp) in purchaseDate) {
                            // IDs not found among the product buttons are skipped rather than
                            // shown.
                            val button = getButtonByProductId(productId) ?: continue
                            addState(button, timestamp)
                        }
                    }
                }
            }
        }

    /**
     * The safe cast yields null when no button has this id, and the caller then skips that record.
     */
    private fun getButtonByProductId(productId: String)
        = items[0].items.firstOrNull { it.id == productId } as ButtonConfigObject?

    private fun ConfigItemBuilder.addButton(
        productId: String,
        title: String,
        desc: String,
        iconResId: Int,
        iconTintColor: Int? = null
    ) {
        button {
            this.id = productId
            this.title = title
            this.description = desc
            this.iconResId = iconResId
            this.iconTintColor = iconTintColor
            onClickListener = {
                purchaseProduct(productId)
            }
        }
    }

    /**
     * Copies the product button's id, title and icon, replaces its price text with the formatted
     * purchase time, and sets no click handler, so record entries do nothing when tapped.
     */
    private fun ConfigItemBuilder.addState(
        orgButton: ButtonConfigObject,
        millis: Long
    ) {
        button {
            id = orgButton.id
            title = orgButton.title
            description = millis.formatDate("yyyy/MM/dd HH:mm:ss")
            iconResId = orgButton.iconResId
            iconTintColor = orgButton.iconTintColor
        }
    }

    override fun onProductPurchased(productId: String, details: PurchaseInfo?) {
        // With no details, no sheet is shown and premium is not set.
        if (details == null) return
        MaterialDialog(binding.root.context, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            lifecycleOwner()
            cornerRadius(30f)
            cancelOnTouchOutside(true)
            title(text = "후원이 완료 되었어요!")
            message(text = "후원 해 주셔서 감사합니다 ⸜(*ˊᗜˋ*)⸝\n더 열심히 할게요!")
            positiveButton(text = "확인") { dismiss() }
        }.show()
        // Marks premium but does not write a timestamp; that was already stored by
        // purchaseProduct.
        setPremium()
    }

    /**
     * Shows the raw error code and throwable text to the user.
     */
    override fun onBillingError(errorCode: Int, error: Throwable?) {
        MaterialDialog(binding.root.context, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            lifecycleOwner()
            cornerRadius(30f)
            cancelOnTouchOutside(true)
            title(text = "오류")
            message(text = "알 수 없는 오류가 발생 했어요 (\u25de\u02c3\u11ba\u02c2)\u25de \nerrorCode: $errorCode\n$error")
            positiveButton(text = "확인") { dismiss() }
        }.show()
    }

    /**
     * Required by IBillingHandler; initialization and restored history need no handling here.
     */
    override fun onBillingInitialized() {  }

    override fun onPurchaseHistoryRestored() {  }
}
