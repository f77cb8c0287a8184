/*
 * Turns a Retrofit response into something the user sees. The message is read from the
 * GenericResponse body on success, or from ApiClient's parsed error body otherwise. The rupee
 * symbol is formatted into it, and it falls back to the server-down string when missing. Codes
 * 403, 403106 and 403107 send the user to LoginActivity through the shared instance. Every other
 * code, null included, shows a long toast. Any exception is printed and swallowed.
 */
package app.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import app.network.ApiClient
import com.fentavex.R
import com.fentavex.domain.model.GenericResponse
import com.fentavex.presentation.register.LoginActivity
import retrofit2.Response

class ApiErrorHandler {
    companion object {
        @JvmField
        val instance: ApiErrorHandler = ApiErrorHandler()

        @JvmStatic
        fun showResponseError(activity: Activity?, response: Response<*>?) {
            activity?: return
            response?: return
            try {
                val genericResponse: GenericResponse<*>?
                if (response.isSuccessful) {
                    // The safe cast yields null for bodies that are not GenericResponse, so such
                    // responses end in the fallback message.
                    genericResponse = response.body() as? GenericResponse<*>
                } else {
                    genericResponse = ApiClient.getInstance().parseErrorResponse(activity, response)
                }
                var errorMessage = genericResponse?.message?.let {
					formatRupeeSymbol(activity, it)
                }
                if (errorMessage == null) {
                    errorMessage = activity.getString(R.string.server_down_message)
                }
                when (genericResponse?.code) {
                    403 -> {
                        // errorMessage cannot be null here because of the fallback assignment
                        // above.
                        instance.redirectToLogin(activity, errorMessage!!)
                    }
                    403106 -> {
                        instance.redirectToLogin(activity, errorMessage!!)
                    }
                    403107 -> {
                        instance.redirectToLogin(activity, errorMessage!!)
                    }
                    else -> {
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun redirectToLogin(context: Context, errorMessage: String) {
        val manager = context.getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
        var isCurrentActivity = false
        // If any app task already has LoginActivity on top, no new login screen is started and no
        // toast is shown.
        for (task in manager.appTasks) {
            val taskDescription = task?.taskInfo?.topActivity?.toString() ?: ""
            if (taskDescription.contains(LoginActivity::class.java.name)) {
                isCurrentActivity = true
            }
        }
        if (!isCurrentActivity) {
            val intent = Intent(context, LoginActivity::class.java)
            // CLEAR_TASK together with NEW_TASK empties the current task, so Back cannot return to
            // the screen that failed.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            if(context is Activity){
                context.finish()
            }
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
        }
    }
}
