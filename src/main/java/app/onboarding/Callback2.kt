package app.onboarding

interface Callback2 {
    fun onResult()
}
