/*
 * Activity that only inflates activity_login on create and holds no state or handlers.
 */
package com.fentavex.presentation.register

import android.os.Bundle
import com.fentavex.R
import androidx.appcompat.app.AppCompatActivity

class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
    }
}
