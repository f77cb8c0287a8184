/*
 * Watches its own text through a TextWatcher added at construction and calls the listener from
 * setOnPinEnteredListener whenever the text reaches pinLength; clear empties the field.
 */
package com.fentavex.common.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** An OTP field: the listener gets the pin once all its digits are in. */
class PinEntryView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    private val pinLength = 4
    private var onPinEntered: ((CharSequence) -> Unit)? = null

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Fires on every change that leaves exactly 4 characters, so setText of 4 or
                // deleting back from 5 fires too; clear's empty text never does. Only the latest
                // listener is kept.
                if (s != null && s.length == pinLength) {
                    onPinEntered?.invoke(s)
                }
            }
        })
    }

    fun setOnPinEnteredListener(listener: (CharSequence) -> Unit) {
        onPinEntered = listener
    }

    fun clear() {
        setText("")
    }
}
