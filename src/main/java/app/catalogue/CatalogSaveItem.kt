/*
 * Holds one selected catalogue entry as the immutable record stored in AppConfig.pageList when a
 * grid checkbox is ticked. Equality and hashing cover all six fields, so two records match only
 * when every value, nulls included, is equal.
 */
package app.catalogue

class CatalogSaveItem(
    private val position: Int,
    private val image: String,
    private val productId: Int?,
    private val productName: String?,
    private val category: String?,
    private val subCategory: String?
) {
    fun getCategory(): String? = category

    fun getImage(): String = image

    fun getPosition(): Int = position

    fun getProductId(): Int? = productId

    fun getProductName(): String? = productName

    fun getSubCategory(): String? = subCategory

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CatalogSaveItem) return false

        // A CatalogViewItem with identical values is never equal to this, since the type check
        // above rejects it.
        return position == other.position
                && image == other.image
                && productId == other.productId
                && productName == other.productName
                && category == other.category
                && subCategory == other.subCategory
    }

    override fun hashCode(): Int {
        // Starts at position and folds in each field as 31 * result + hash, with null counted as
        // 0. For example, position 2 gives 62 + image.hashCode() after the second step, and
        // overflow simply wraps.
        var result = position
        result = 31 * result + image.hashCode()
        result = 31 * result + (productId?.hashCode() ?: 0)
        result = 31 * result + (productName?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (subCategory?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "CatlogSaveModel(" +
                "position=$position, image=$image, productId=$productId, " +
                "productName=$productName, category=$category, subCategory=$subCategory)"
}
