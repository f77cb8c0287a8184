/*
 * Declares an AppCompatEditText subclass that adds no behaviour, built from XML attributes.
 */
package com.fentavex.common.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class CustomEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
