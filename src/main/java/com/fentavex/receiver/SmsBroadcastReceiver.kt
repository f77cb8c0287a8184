/*
 * Receives SMS Retriever broadcasts and passes the result to one registered listener: a success
 * status delivers the consent intent and a timeout status signals a timeout. The listener must be
 * set before a broadcast arrives, or the result is dropped. A failure in the outer handling, such
 * as a missing or non-Status extra failing the cast, is reported to the listener as a timeout.
 */
package com.fentavex.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

import app.util.AppLogger

class SmsBroadcastReceiver : BroadcastReceiver() {

    /**
     * Only one listener is held, so each setListener call replaces the previous one, and passing
     * null clears it.
     */
    private var listener: SmsListener? = null
    private val tag = AppLogger.tagFor(SmsBroadcastReceiver::class.java)

    /**
     * Sets callback for SMS Receiver listener.
     */
    fun setListener(listener: SmsListener?) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            AppLogger.logInfo(tag, "SmsRetriever onReceive()")
            when(intent?.action){
                SmsRetriever.SMS_RETRIEVED_ACTION ->{
                    val message = intent?.extras?.get(SmsRetriever.EXTRA_STATUS) as Status
                    // Status codes other than SUCCESS and TIMEOUT fall through without notifying
                    // the listener.
                    when(message.statusCode){
                        CommonStatusCodes.SUCCESS ->{
                            // Errors caught here are only printed and are not reported as a
                            // timeout, unlike the outer catch.
                            try {
                                AppLogger.logInfo(tag, "SmsRetriever onReceive() SUCCESS")
                                val consentIntent = intent?.extras?.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)

                                listener?.onConsentIntent(consentIntent)
                            }
                            catch (e: Exception){
                                e.printStackTrace()
                            }

                        }
                        CommonStatusCodes.TIMEOUT ->{
                            AppLogger.logInfo(tag, "SmsRetriever onReceive() TIMEOUT")
                            listener?.onTimeout()
                        }
                    }
                }
            }
        }
        catch (e: java.lang.Exception){
            listener?.onTimeout()
        }

    }

    interface SmsListener {
        fun onConsentIntent(intent: Intent?)
        fun onTimeout()
    }
}
