/*
 * Turns the touch events a view receives into press and click callbacks for one of four button
 * behaviours. onTouchEvent maps each MotionEvent to a TouchAction and checks it against parentView
 * with hitTest. It then picks a transition by mode and current state, and setState stores the
 * result and, only when asked to publish, calls onPressChanged and then onClick. The _DOWN states
 * track a finger held on the button while the reported pressed value stays unchanged.
 */
package ui.touch

import android.view.MotionEvent
import android.view.View
import app.support.Logger
import app.ui.util.hitTest

internal class ButtonTouchController(
        private var parentView: View,
        var mode: ButtonMode,
        private var onPressChanged: ((Boolean) -> Unit)?, // nullable callback
        private var onClick: (() -> Unit)?,
) {
    /**
     * Starts released. Only setState writes it, so every transition follows the logging and
     * callback rules there.
     */
    private var state = ButtonState.OFF

    enum class ButtonMode { MOMENTARY, LATCH, TOGGLE, RADIO }
    /**
     * pressed is what isPressed() and onPressChanged report: true for ON and ON_DOWN, false for
     * OFF and OFF_DOWN.
     */
    enum class ButtonState(private val pressed: Boolean) {
        OFF(false), OFF_DOWN(false), ON(true), ON_DOWN(true);
        fun isPressed() = pressed
    }
    enum class TouchAction { DOWN, MOVE, UP, OTHER }

    private fun setState(
            newState: ButtonState,
            isClicked: Boolean,
            publishChange: Boolean,
    ) {
        if (DEBUG) Logger.debug(
                LOG_KEY,
                "setState( state = $newState, isClicked = $isClicked, publishChange = $publishChange )",
        )
        state = newState
        // With publishChange false, the state still changes but neither callback runs. onClick
        // fires only when both flags are true, and always after onPressChanged.
        if (publishChange) {
            onPressChanged?.invoke(newState.isPressed())
            if (isClicked) onClick?.invoke()
        }

    }

    fun isPressed(): Boolean {
        return state.isPressed()
    }

    /**
     * Call this from View.onTouchEvent(event).
     */

    fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            // Any other action becomes OTHER, such as ACTION_CANCEL or a secondary pointer's
            // action carrying index bits.
            val action = when (event.action) {
                MotionEvent.ACTION_DOWN -> TouchAction.DOWN
                MotionEvent.ACTION_MOVE -> TouchAction.MOVE
                MotionEvent.ACTION_UP -> TouchAction.UP
                else -> TouchAction.OTHER
            }

            val eventInsideView = event.hitTest(parentView)

            if (DEBUG) Logger.debug(LOG_KEY,
                    "onTouchEvent: action = $action, eventInsideView = $eventInsideView, currentState = $state",
            )

            when (mode) {
                // MOMENTARY: the button is pressed while the finger is down, and pressed again if
                // the finger slides back inside. Sliding out releases it without a click, and only
                // ACTION_UP releases it with one.
                ButtonMode.MOMENTARY -> {
                    when (state) {
                        ButtonState.OFF -> when (action) {
                            TouchAction.DOWN -> setState(ButtonState.ON, false, true)
                            TouchAction.MOVE -> if (eventInsideView) setState(ButtonState.ON, false, true)
                            else -> {

                            }
                        }
                        // A MOVE inside leaves ON as it is. DOWN or OTHER, such as a cancel,
                        // releases the button without a click.
                        ButtonState.ON -> when (action) {
                            TouchAction.MOVE -> if (!eventInsideView) setState(ButtonState.OFF, false, true)
                            TouchAction.UP -> setState(ButtonState.OFF, true, true)
                            else -> setState(ButtonState.OFF, false, true)
                        }
                        // MOMENTARY's own transitions never enter the _DOWN states, but one can
                        // remain after mode changes. It is collapsed silently and consumes this
                        // event.
                        ButtonState.ON_DOWN -> {
                            setState(ButtonState.ON, false, false)
                        }
                        ButtonState.OFF_DOWN -> {
                            setState(ButtonState.OFF, false, false)
                        }
                    }
                }

                // LATCH: pressing an OFF button publishes pressed at once. Lifting inside
                // publishes released with a click, while lifting outside keeps the button ON
                // silently. A DOWN on an ON button enters ON_DOWN without publishing.
                ButtonMode.LATCH -> {
                    when (state) {
                        ButtonState.OFF -> when (action) {
                            TouchAction.DOWN -> setState(ButtonState.ON_DOWN, false, true)
                            else -> {

                            }
                        }
                        ButtonState.ON -> when (action) {
                            TouchAction.DOWN -> setState(ButtonState.ON_DOWN, false, false)
                            else -> {

                            }
                        }
                        ButtonState.ON_DOWN -> when (action) {
                            TouchAction.OTHER -> setState(ButtonState.OFF, false, true)
                            TouchAction.UP -> if (eventInsideView) setState(ButtonState.OFF, true, true) else setState(ButtonState.ON, false, false)
                            else -> {

                            }
                        }
                        ButtonState.OFF_DOWN -> {
                            setState(ButtonState.OFF, false, false)
                        }
                    }
                }

                // TOGGLE: nothing is published on DOWN. The pressed value flips, with a click,
                // only when the finger lifts inside the view, so a drag out or an OTHER action
                // restores the state from before the press.
                ButtonMode.TOGGLE -> {
                    when (state) {
                        ButtonState.OFF -> when (action) {
                            TouchAction.DOWN -> setState(ButtonState.OFF_DOWN, false, false)
                            else -> {

                            }
                        }
                        ButtonState.OFF_DOWN -> when (action) {
                            TouchAction.OTHER -> setState(ButtonState.OFF, false, false)
                            TouchAction.UP -> if (eventInsideView) setState(ButtonState.ON, true, true) else setState(ButtonState.OFF, false, false)
                            else -> {

                            }
                        }
                        ButtonState.ON -> when (action) {
                            TouchAction.DOWN -> setState(ButtonState.ON_DOWN, false, false)
                            else -> {

                            }
                        }
                        ButtonState.ON_DOWN -> when (action) {
                            TouchAction.OTHER -> setState(ButtonState.ON, false, false)
                            TouchAction.UP -> if (eventInsideView) setState(ButtonState.OFF, true, true) else setState(ButtonState.ON, false, false)
                            else -> {

                            }
                        }
                    }
                }

                // RADIO: only an OFF button reacts, turning ON with a click when lifted inside.
                // Touches on an ON button are ignored, so only setOn(false) turns it off.
                ButtonMode.RADIO -> {
                    when (state) {
                        ButtonState.OFF -> when (action) {
                            TouchAction.DOWN -> setState(ButtonState.OFF_DOWN, false, false)
                            else -> {

                            }
                        }
                        ButtonState.OFF_DOWN -> when (action) {
                            TouchAction.OTHER -> setState(ButtonState.OFF, false, false)
                            TouchAction.UP -> if (eventInsideView) setState(ButtonState.ON, true, true) else setState(ButtonState.OFF, false, false)
                            else -> {

                            }
                        }
                        else -> {

                        }
                    }
                }
            }

        }
        // Returns true even for null or ignored events, so the view keeps receiving the rest of
        // the gesture after ACTION_DOWN.
        return true
    }

    /**
     * No callbacks fire, and any _DOWN state is dropped. A finger still held at that moment then
     * completes no click when it lifts.
     */
    fun setOn(on: Boolean) {
        setState(if (on) ButtonState.ON else ButtonState.OFF, false, false)
    }

    companion object {
        private const val LOG_KEY = "ButtonTouchController"
        private const val DEBUG = false
    }
}
