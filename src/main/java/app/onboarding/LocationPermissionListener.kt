/*
 * Declares a callback with one method, onEvent, taking no arguments.
 */
package app.onboarding

interface LocationPermissionListener {
    fun onEvent()
}
