/*
 * Replaces each {Rs.} placeholder in a string with the rupee_symbol string resource.
 */
@file:JvmName("RupeeSymbol")

package app.util

import android.content.Context
import android.text.TextUtils
import com.fentavex.R

private val tag: String = AppLogger.tagFor(Class.forName("app.util.RupeeSymbol"))


/**
 * @param context
 * @param inputStr
 * change rupee symbol
 */
fun formatRupeeSymbol(context: Context, inputStr: String): String {
    var formattedString = inputStr
    if (!TextUtils.isEmpty(inputStr)) {
        if (inputStr.contains("{Rs.}")) {
            val icon = context.resources.getString(R.string.rupee_symbol)
            formattedString = inputStr.replace("{Rs.}", icon)
        }
    }
    return formattedString
}
