/*
 * A text view that picks its typeface from an integer font attribute in XML and maps it to one of
 * the Montserrat files under assets/fonts. The lookup runs once, from the init block during
 * construction. Views without that attribute keep their default typeface.
 */
package com.fentavex.common.ui

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.fentavex.R

open class CustomTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    /**
     * Order matters: the attribute's integer value is used as the index into this array, so for
     * example 1 loads fonts/montserrat_bold.otf.
     */
    val fontFiles = arrayOf("montserrat_black.otf",
        "montserrat_bold.otf",
        "montserrat_extra_bold.otf",
        "montserrat_light.otf",
        "montserrat_medium.otf",
        "montserrat_normal.otf",
        "montserrat_semi_bold.otf",
        "montserrat_ultra_light.otf")

    // Default to montserrat_normal.otf
    val defaultFontIndex = 5

    fun applyCustomFont(attrs: AttributeSet?) {
        if (null != attrs) {
            val attributeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView)

            // Index 0 is the font attribute of the CustomTextView styleable
            if (attributeArray.hasValue(0)) {
                val fontAssetIndex = attributeArray.getInt(0, defaultFontIndex)

                try {
                    // Values past the end of the array (8 or more) are skipped, and the typeface
                    // is left unchanged.
                    if (fontFiles.size > fontAssetIndex) {
                        val customFont = fontFiles[fontAssetIndex]
                        if (!TextUtils.isEmpty(customFont)) {
                            typeface = Typeface.createFromAsset(context.assets, "fonts/$customFont")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Recycled whether or not a font was applied, which returns the TypedArray for reuse.
            attributeArray.recycle()
        }
    }

    /**
     * Must stay below the property declarations. Initialisers and init blocks run in source order,
     * so if this block were moved up, fontFiles would still be null here.
     */
    init {
        applyCustomFont(attrs)
    }
}
