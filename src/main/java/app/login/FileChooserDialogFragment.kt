/*
 * Lets the user pick one image by camera or gallery and reports it to callback at most once. The
 * caller sets callback and requestCode, then shows the dialog. A tapped row hides the dialog and
 * starts the picker from this fragment, so the picker's result returns to this fragment's
 * onActivityResult. There the result becomes a Uri and is answered, and the fragment dismisses
 * itself.
 */
package app.login

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.common.FileChooserListener
import app.util.ImageHelper
import java.io.File

/**
 * Offers the camera and the gallery; the chosen image's Uri goes back to the callback in the
 * result intent's data, a cancel as RESULT_CANCELED.
 */
class FileChooserDialogFragment : DialogFragment() {

    var callback: FileChooserListener? = null
    /**
     * Passed back unchanged so the caller can tell its requests apart; the picker codes
     * CAMERA_REQUEST and GALLERY_REQUEST never reach the callback.
     */
    var requestCode = 0
    private val imageHelper = ImageHelper()
    /**
     * Set by the first answer, so a later result or cancel is dropped.
     */
    private var answered = false

    companion object {
        private const val CAMERA_REQUEST = 201
        private const val GALLERY_REQUEST = 202

        fun createInstance() = FileChooserDialogFragment()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val padding = (16 * resources.displayMetrics.density).toInt()
        val options = LinearLayout(context)
        options.orientation = LinearLayout.VERTICAL
        // Rows, not dialog items: an item closes the dialog and with it this fragment, which must
        // stay to receive the picked image.
        for ((label, request) in listOf("Camera" to CAMERA_REQUEST, "Gallery" to GALLERY_REQUEST)) {
            options.addView(TextView(context).apply {
                text = label
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    dialog?.hide()
                    val pick = if (request == CAMERA_REQUEST) imageHelper.createCameraIntent(context) else imageHelper.createGalleryIntent(context)
                    this@FileChooserDialogFragment.startActivityForResult(pick, request)
                }
            })
        }
        return AlertDialog.Builder(context).setView(options).create()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var uri: Uri? = null
        if (resultCode == Activity.RESULT_OK) {
            // Here requestCode is the parameter, the picker code, not the field. A camera result
            // needs a non-empty path from ImageHelper, which becomes a file Uri; a gallery result
            // takes the returned intent's data.
            uri = if (requestCode == CAMERA_REQUEST) {
                imageHelper.getCapturedImagePath(requireContext())?.takeIf { it.isNotEmpty() }?.let { Uri.fromFile(File(it)) }
            } else {
                data?.data
            }
        }
        // RESULT_OK needs a Uri: a gallery RESULT_OK without data is reported as RESULT_CANCELED
        // with a null intent.
        answer(if (uri != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, uri?.let { Intent().setData(it) })
        // The allowing-state-loss variant still dismisses when the host has already saved its
        // state.
        dismissAllowingStateLoss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        answer(Activity.RESULT_CANCELED, null)
    }

    private fun answer(resultCode: Int, intent: Intent?) {
        if (!answered) {
            answered = true
            callback?.onFileChooserResult(requestCode, resultCode, intent)
        }
    }
}
