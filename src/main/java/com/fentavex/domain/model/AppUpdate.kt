/*
 * Describes an app update record read by Gson: the version and package identifiers, whether the
 * update is forced, and separate title, message and button texts for the forced and optional
 * cases.
 */
package com.fentavex.domain.model

import com.google.gson.annotations.SerializedName
import java.util.Date

class AppUpdate {
    /**
     * Stays 0 when the JSON has no app_version_code key, because the initializer runs in the
     * no-arg constructor.
     */
    @SerializedName("app_version_code")
    var appVersionCode: Int = 0

    @SerializedName("app_package_name")
    var appPackageName: String? = null

    /**
     * The JSON key is app_version, but the property is named appVersionName.
     */
    @SerializedName("app_version")
    var appVersionName: String? = null

    @SerializedName("is_force_update")
    var isForceUpdate: Boolean = false

    @SerializedName("created_time")
    var createdTime: String? = null

    @SerializedName("updated_time")
    var updatedTime: String? = null

    @SerializedName("force_update_title")
    var forceUpdateTitle: String? = null

    @SerializedName("force_update_message")
    var forceUpdateMessage: String? = null

    @SerializedName("force_update_action_button_1")
    var forceUpdateActionButton1: String? = null

    @SerializedName("optional_update_title")
    var optionalUpdateTitle: String? = null

    @SerializedName("optional_update_message")
    var optionalUpdateMessage: String? = null

    @SerializedName("optional_update_action_button_1")
    var optionalUpdateActionButton1: String? = null

    @SerializedName("optional_update_action_button_2")
    var optionalUpdateActionButton2: String? = null

    @SerializedName("days_to_update")
    var daysToUpdate: Int = 0

    @SerializedName("last_updated_on")
    var lastUpdatedOn: String? = null

    /**
     * Held as a Date rather than a raw string like the other timestamps, so how it parses depends
     * on the date handling of the Gson instance.
     */
    @SerializedName("optional_update_end_date")
    var optionalUpdateEndDate: Date? = null

}
