package app.onboarding

interface Listener {
    fun onEvent()
}
