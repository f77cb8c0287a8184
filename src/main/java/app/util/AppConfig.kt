package app.util

import app.catalogue.CatalogSaveItem

object AppConfig {
    val nameRegex = "[A-Z][a-z A-Z]*"
    var primaryString = ""
    var secondaryString = ""
    var tertiaryString = ""
    val pageList: ArrayList<CatalogSaveItem> = ArrayList()
}
