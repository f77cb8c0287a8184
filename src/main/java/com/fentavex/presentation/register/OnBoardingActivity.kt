/*
 * Hosts the onboarding screens in one container and picks the first fragment from the launching
 * intent. onCreate sets the status bar colour and layout, then init shows PermissionFragment for
 * the value permission_fragment or EnterNumberFragment for any other value. SplashActivity sends
 * register_fragment, which therefore lands on EnterNumberFragment. Back, from the system or an
 * ivBack click, finishes the activity.
 */
package com.fentavex.presentation.register

import android.os.Bundle
import android.view.View
import app.databinding.BaseFrameBinding
import app.login.EnterNumberFragment
import app.login.PermissionFragment
import app.catalogue.LocationPermissionActivity
import com.fentavex.R
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

class OnBoardingActivity : LocationPermissionActivity(), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.dark_red))
        var binding : BaseFrameBinding = DataBindingUtil.setContentView(this, R.layout.activity_on_boarding)

        init()
    }
    fun init() {

        // Without this extra no transaction runs, so the container stays empty.
        if (intent != null && intent.hasExtra("onboarding_launch_screen")) {
            val isFrom = intent.getStringExtra("onboarding_launch_screen")
            when (isFrom) {

                "permission_fragment" -> {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.replace(R.id.flContainerLayout, PermissionFragment())
                    transaction.commit()
                }

                else -> {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.replace(R.id.flContainerLayout, EnterNumberFragment())
                    transaction.commit()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }

        }
    }

    /**
     * Calls finish directly instead of popping fragments, so back leaves onboarding in one step.
     */
    override fun onBackPressed() {
        finish()
    }
}
