/*
 * Starts TutorialActivity from whatever context initialize() stored. initialize must be called
 * first, because context is lateinit.
 */
package dev.brivivia.hanrivtemp.ui.splash

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Starts the tutorial screen; an activity gets its result for request code 32142.
 */
class TutorialManager {

    private lateinit var context: Context
    private var activity: Activity? = null

    fun initialize(context: Context, activity: Activity? = context as? Activity): TutorialManager {
        this.context = context
        this.activity = activity
        return this
    }

    fun startTutorial() {
        val intent = Intent(context, TutorialActivity::class.java)
        // startActivityForResult returns Unit, so the elvis branch runs only when no activity is
        // held. Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        activity?.startActivityForResult(intent, REQUEST_CODE)
            ?: context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        const val REQUEST_CODE = 32142
    }
}
