/*
 * Binds each CatalogViewItem to a grid cell with a Picasso-loaded image and a checkbox, and keeps
 * AppConfig.pageList in step with those checkboxes. Binding derives each checkbox from pageList,
 * and tapping a checkbox adds a CatalogSaveItem copy or removes matching entries. This makes
 * pageList the only record of selection that survives view recycling and the dialog's download
 * check. Rows are matched by the item's own position field, not by adapter position.
 */
package app.catalogue

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppConfig
import com.squareup.picasso.Picasso
import com.fentavex.R

class CatalogImageAdapter(
    context: Activity,
    private val mList: List<CatalogViewItem>
) : RecyclerView.Adapter<CatalogImageAdapter.CatalogViewHolder>() {

    /**
     * Looks up the image and checkbox once per inflated row so that every later bind reuses them.
     */
    class CatalogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val image: ImageView = itemView.findViewById(R.id.imgCatalog)!!
        private val checkBox: CheckBox = itemView.findViewById(R.id.cbSelect)!!

        fun getCheckBox(): CheckBox = checkBox

        fun getImage(): ImageView = image
    }

    override fun onBindViewHolder(
        holder: CatalogViewHolder,
        position: Int
    ) {
        try {
            val item = mList[position]
            Picasso.get()
                .load(item.getImage())
                .fit()
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .into(holder.getImage())
        } catch (ignored: Exception) {
            // An empty image path throws before the placeholder is set; a recycled row must not keep the old image.
            holder.getImage().setImageResource(R.drawable.default_image)
        }

        // Reset first because holders are recycled; without this, a row would keep the previous
        // item's tick. Any pageList entry with the same position then checks it: for example,
        // entries at positions 4 and 7 tick the row whose item has position 7.
        holder.getCheckBox().isChecked = false

        for (i in 0 until AppConfig.pageList.size) {
            if (AppConfig.pageList[i].getPosition() == mList[position].getPosition()) {
                holder.getCheckBox().isChecked = true
            }
        }

        holder.getCheckBox().setOnClickListener {
            try {
                // A CheckBox toggles before its click listener runs, so isChecked already holds
                // the new state. Each check appends one copy, and unchecking clears every copy
                // with that position.
                if (holder.getCheckBox().isChecked) {
                    val item = mList[position]
                    val catlogSaveModel = CatalogSaveItem(
                        item.getPosition(),
                        item.getImage(),
                        item.getProductId(),
                        item.getProductName(),
                        item.getCategory(),
                        item.getSubCategory()
                    )
                    AppConfig.pageList.add(catlogSaveModel)
                } else {
                    // Unchecking removes entries whose position matches this row, from the end so
                    // removals shift no index still to be visited.
                    for (i in AppConfig.pageList.size - 1 downTo 0) {
                        if (AppConfig.pageList[i].getPosition() == mList[position].getPosition()) {
                            AppConfig.pageList.removeAt(i)
                        }
                    }
                }
            } catch (ignored: Exception) { }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CatalogViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.catelogue_image, parent, false)
        return CatalogViewHolder(view)
    }

    override fun getItemCount(): Int = mList.size
}
