/*
 * Plain holder for an app name, a package name and a Drawable, with no JSON mapping.
 */
package com.fentavex.domain.model

import android.graphics.drawable.Drawable

class ShareApp {
    var appName: String? = null
    var drawable: Drawable? = null
    var packageName: String? = null
}
