/*
 * Builds a developer "about" screen with the materialabout library. The layout is inflated through
 * view binding, and an AboutBuilder is set up with profile details, contact and rating actions and
 * app info. The AboutView it builds is appended to the layout root, and its donate action opens
 * DonationActivity.
 */
package dev.brivivia.hanrivtemp.ui.info

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.vansuita.materialabout.builder.AboutBuilder
import com.vansuita.materialabout.views.AboutView
import dev.brivivia.hanrivtemp.R
import dev.brivivia.hanrivtemp.databinding.ActivityDeveloperBinding
import dev.brivivia.hanrivtemp.utils.startActivityWithTransition

class DeveloperActivity : AppCompatActivity() {

	private lateinit var binding: ActivityDeveloperBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		// The title feature must be requested before any content is set, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		super.onCreate(savedInstanceState)
		binding = ActivityDeveloperBinding.inflate(layoutInflater)
		setContentView(binding.root)
		// A transparent window draws no background behind the layout.
		window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		val builder = AboutBuilder.with(this)
			.setPhoto(R.drawable.profile_image)
			.setCover(R.drawable.dvlp_background)
			.setName("홍길동")
			.setSubTitle("안드로이드/Kotlin 개발자")
			.setBrief("맥북이 사고싶은 (대)학생 개발자에요 ( ⁎ᵕᵗᵕ⁎ )")
			.addGitHubLink("example-dev")
			.addDonateAction { view ->
				val intent = Intent(this, DonationActivity::class.java)
				// Starts the activity through the project's transition helper rather than a plain
				// startActivity.
				startActivityWithTransition(intent)
			}
			.addEmailLink("feedback@app.example", "지금 한강은.에 대한 의견", "의견이나 개선점을 개발자에게 보내 앱을 개선할 수 있도록 도와주세요!\n")
			.addFiveStarsAction()
			.setVersionNameAsAppSubTitle()
			.setAppIcon(R.drawable.image)
			.setAppName(R.string.app_name)
			.setWrapScrollView(true)
			.setLinksAnimated(true)
			.setShowAsCard(true)
		val view: AboutView = builder.build()
		// addView appends the AboutView after any children the layout already declares.
		binding.root.addView(view)
	}
}
