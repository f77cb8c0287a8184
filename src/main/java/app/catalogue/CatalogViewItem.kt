/*
 * Holds one catalogue entry as the immutable row data the grid adapter binds; its fields are
 * copied into a CatalogSaveItem when the row is selected. Equality and hashing cover all six
 * fields, with nulls treated as ordinary values.
 */
package app.catalogue

class CatalogViewItem(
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
        if (other !is CatalogViewItem) return false

        return position == other.position
                && image == other.image
                && productId == other.productId
                && productName == other.productName
                && category == other.category
                && subCategory == other.subCategory
    }

    override fun hashCode(): Int {
        // Uses the same 31-based fold as CatalogSaveItem, so equal items always hash alike, as
        // HashMap and HashSet require.
        var result = position
        result = 31 * result + image.hashCode()
        result = 31 * result + (productId?.hashCode() ?: 0)
        result = 31 * result + (productName?.hashCode() ?: 0)
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (subCategory?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "CatlogViewModel(" +
                "position=$position, image=$image, productId=$productId, " +
                "productName=$productName, category=$category, subCategory=$subCategory)"
}
