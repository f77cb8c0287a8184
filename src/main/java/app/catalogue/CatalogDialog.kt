/*
 * Shows a three-column grid of catalogue images in a title-less dialog and hands the user's
 * download request back through DownloadCallback. The selection lives in the shared
 * AppConfig.pageList, which CatalogImageAdapter fills and empties as rows are ticked. The dialog
 * reads only that list's size, when download is tapped. Listeners are attached in onCreate, so
 * clicks are handled only once the dialog has been created or shown.
 */
package app.catalogue

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppConfig
import app.util.AppLogger
import com.fentavex.R

class CatalogDialog(
    private var activity: Activity,
    private val downloadCallback: DownloadCallback,
    private val mList: List<CatalogViewItem>
) : Dialog(activity), View.OnClickListener {
    init {
        AppLogger.tagFor(activity.javaClass)
    }


    /**
     * Receives the download request. The dialog only ever passes true and stays open after calling
     * it.
     */
    fun interface DownloadCallback {
        fun onDownloadRequested(isSelected: Boolean)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> dismiss()
            R.id.tvDownload -> {
                // An empty selection shows a short toast instead of calling back, so the callback
                // is reached only with at least one page chosen.
                if (AppConfig.pageList.size > 0) {
                    downloadCallback.onDownloadRequested(true)
                } else {
                    Toast.makeText(
                        activity,
                        "Please select at least one image to proceed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.layout_catalogue_dialog)
        val mRecyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!
        val tvDownload = findViewById<TextView>(R.id.tvDownload)!!
        val closeBtn = findViewById<ImageView>(R.id.closeBtn)!!
        val font: Typeface = Typeface.createFromAsset(activity.assets, "fonts/Poppins-Bold.ttf")
        tvDownload.setTypeface(font)
        tvDownload.setOnClickListener(this)
        closeBtn.setOnClickListener(this)

         // Three images per row. The adapter below supplies one cell per item.
         mRecyclerView.layoutManager = GridLayoutManager(activity, 3)

         val adapter = CatalogImageAdapter(activity, mList)
         mRecyclerView.adapter = adapter
    }
}
