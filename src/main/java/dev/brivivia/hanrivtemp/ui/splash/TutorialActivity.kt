/*
 * Inflates the tutorial layout and wires its done button. Leaving any other way sets no result
 * here, so a caller waiting for one gets Android's default of cancelled.
 */
package dev.brivivia.hanrivtemp.ui.splash

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import dev.brivivia.hanrivtemp.databinding.ActivityTutorialBinding

/**
 * Explains the app; finishing it with the button returns RESULT_OK.
 */
class TutorialActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityTutorialBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tutorialDone.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
