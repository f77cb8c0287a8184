/*
 * Holds three feature flags that Gson reads from JSON; each flag stays false when its key is
 * absent.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppConfig {
    @Expose
    @SerializedName("feature1")
    var isFeature1 = false

    @Expose
    @SerializedName("feature2")
    var isFeature2 = false

    @Expose
    @SerializedName("feature3")
    var isFeature3 = false

}
