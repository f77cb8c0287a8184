/*
 * Declares a callback with one method, onResult, taking no arguments.
 */
package app.onboarding

interface PermissionGrantCallback {
    fun onResult()
}
