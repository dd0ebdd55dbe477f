/*
 * Fires the callback on three ACTION_DOWN events, each within 300 ms of the one before, then
 * resets the count. A longer gap restarts counting at one, so taps at 0, 250 and 500 ms trigger
 * it.
 */
package ru.obvalix.livecamwallpaper.presentation.utils

import android.view.MotionEvent

class TripleTouchListener(private val onTripleClicked: () -> Unit) {

    companion object {
        private const val TOUCH_DELAY = 300
    }

    private var lastTouch: Long = System.currentTimeMillis()
    private var countClick = 0


    fun touchEvent(event: MotionEvent?) {
        when (event?.action ?: return) {
            MotionEvent.ACTION_DOWN -> {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastTouch <= TOUCH_DELAY) countClick++
                else countClick = 1
                lastTouch = currentTime
                if (countClick == 3) {
                    countClick = 0
                    onTripleClicked()
                }
            }
        }
    }

}
