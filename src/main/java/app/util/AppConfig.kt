/*
 * Process-wide mutable holders for name pattern, location, media source and catalogue pages.
 */
package app.util

import app.catalogue.CatalogSaveItem

object AppConfig {
    val nameRegex = "[A-Z][a-z A-Z]*"
    var state = ""
    var city = ""
    var mediaSource = ""
    val pageList: ArrayList<CatalogSaveItem> = ArrayList()
}
