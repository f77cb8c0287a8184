/*
 * Builds a share chooser from the fields newInstance sets: the message on top, one tappable row
 * per installed package of sharePackages, the title and, when asked, a cancel button.
 * installedApps probes the package manager for those packages and labels each from its
 * ApplicationInfo. A tap goes through onAppChosen, which dismisses the dialog and routes by the
 * type of data.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.fentavex.domain.model.ShareApp

/**
 * Shows a title, a message and a row for each installed WhatsApp app; a tap hands the chosen app
 * and the data to the listener: a list of image Uris to onEventWithWatermarks, a text to
 * onShareAppWithText.
 */
class MessageDialogFragment : DialogFragment() {

    interface ButtonListener {
        fun onEventWithWatermarks(appShare: ShareApp?, data: Any?)
        fun onShareAppWithText(appShare: ShareApp?, data: Any?)
    }

    private var title: String? = null
    private var message: String? = null
    private var cancelBtnVisible = false
    private var listener: ButtonListener? = null
    private var data: Any? = null

    companion object {
        /**
         * The class's simple name; callers and tests find the shown chooser under this tag.
         */
        val fragmentTag: String = MessageDialogFragment::class.java.simpleName
        /**
         * Probed in this order, which is also the order of the rows.
         */
        private val sharePackages = arrayOf("com.whatsapp", "com.whatsapp.w4b")

        fun newInstance(activity: Activity, title: String?, msg: String?, cancelBtnVisible: Boolean,
                        listener: ButtonListener?, data: Any?): MessageDialogFragment {
            val fragment = MessageDialogFragment()
            fragment.title = title
            fragment.message = msg
            fragment.cancelBtnVisible = cancelBtnVisible
            fragment.listener = listener
            fragment.data = data
            return fragment
        }

        /**
         * A package the package manager doesn't know throws NameNotFoundException and is dropped:
         * with only the second package installed, the list holds one entry.
         */
        fun installedApps(packageManager: PackageManager): List<ShareApp> =
            sharePackages.mapNotNull { name ->
                try {
                    val info = packageManager.getApplicationInfo(name, 0)
                    ShareApp().apply {
                        packageName = name
                        appName = packageManager.getApplicationLabel(info).toString()
                        drawable = packageManager.getApplicationIcon(info)
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val padding = (16 * resources.displayMetrics.density).toInt()
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(padding, padding, padding, 0)
        content.addView(TextView(context).apply { text = message })
        // With none installed only the message shows, and nothing can be chosen.
        for (app in installedApps(context.packageManager)) {
            content.addView(TextView(context).apply {
                text = app.appName
                setPadding(0, padding, 0, 0)
                setOnClickListener { onAppChosen(app) }
            })
        }
        val builder = AlertDialog.Builder(context).setTitle(title).setView(content)
        if (cancelBtnVisible) {
            // Cancel only closes the dialog; the listener hears nothing.
            builder.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
        }
        return builder.create()
    }

    private fun onAppChosen(app: ShareApp) {
        dismissAllowingStateLoss()
        // A String goes to onShareAppWithText; anything else, null included, goes to
        // onEventWithWatermarks.
        when (data) {
            is String -> listener?.onShareAppWithText(app, data)
            else -> listener?.onEventWithWatermarks(app, data)
        }
    }
}
