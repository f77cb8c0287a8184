/*
 * Declares a callback handed an activity result's request code, result code and optional intent.
 */
package app.onboarding

import android.content.Intent

interface ActivityResultListener {
    fun onActivityResultReceived(requestCode: Int, resultCode: Int, intent: Intent?)
}
