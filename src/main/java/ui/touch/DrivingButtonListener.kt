/*
 * Two callbacks, one for each gesture, that the button's owner implements.
 */
package ui.touch

/**
 * Hears the driving-mode microphone button: a tap, and a long press that starts push-to-talk.
 */
interface DrivingButtonListener {
    fun onButtonClicked()
    fun onButtonLongPressed()
}
