/*
 * Gson type token that getCachedUpdate uses to deserialize the stored JSON into AppUpdate.
 */
package app.util

import com.google.gson.reflect.TypeToken
import com.fentavex.domain.model.AppUpdate

class AppUpdateTypeToken : TypeToken<AppUpdate>() {
}
