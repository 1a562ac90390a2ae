/*
 * Turns drags around a centre into a value from 0 to 1 along a circular sweep, with notch and
 * return zones past its end. onTouchEvent converts each event to an angle and distance from the
 * centre set by setCenter. handleTouch then runs a two-state machine: a DOWN at least threshold
 * away from the centre activates it. Any action other than DOWN or MOVE ends it through reset,
 * which calls onEnd.
 */
package ui.touch

import android.view.MotionEvent
import app.ui.util.FloatMath
import kotlin.math.atan2
import kotlin.math.sqrt

internal class RotaryDial(
    private val gapAngle: Float = 45f,
    private val notchAngle: Float = 5f,
    private val notchSpacing: Float = 20f,

    ) {
    private var centerX = 0f
    private var centerY = 0f
    private var threshold = 0f

    fun toPolar(event: MotionEvent): Pair<Float, Float> {
        val xx = event.x - centerX
        val yy = centerY - event.y
        // y is flipped and the atan2 result negated, so the angle grows clockwise on screen. The
        // zones below treat a full turn as 360.
        val angle = -atan2(yy, xx) * 57.295776f
        val distance = sqrt(FloatMath.square(xx) + FloatMath.square(yy))
        return Pair(angle, distance)
    }

    /**
     * The last value delivered to onValueChanged. reset does not clear it, so the notch and return
     * checks in a new gesture compare against the previous gesture's last value.
     */
    private var lastValue = 0f

    fun onTouchEvent(event: MotionEvent?) {
        if (event != null) {
            this.toPolar(event).also {
                this.handleTouch(event, it.first, it.second)
            }
        }
    }

    private enum class DialState {
        ACTIVE, IDLE;
    }

    private var state = DialState.IDLE

    fun handleTouch(
        event: MotionEvent?,
        angle: Float,
        radius: Float,
    ) {
        event?.let {
            val action = it.action

            if (state == DialState.IDLE && action == MotionEvent.ACTION_DOWN) {
                // A touch that starts too near the centre is rejected, and it still calls onEnd.
                if (radius < threshold) {
                    this.reset()
                    return
                }
                state = DialState.ACTIVE
            }
            when (state) {
                DialState.IDLE -> {

                }

                DialState.ACTIVE -> {
                    if (!(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
                        this.reset()
                        return
                    }
                    // With the defaults, sweepEnd is 270, notchStart 290, notchEnd 295,
                    // returnStart 335 and returnEnd 340. Relative angles between 295 and 335 reach
                    // the else branch and produce no update.
                    val sweepEnd = 360f - 2f * gapAngle
                    val notchStart = sweepEnd + notchSpacing
                    val notchEnd = notchStart + notchAngle
                    val returnEnd = 360f - notchSpacing
                    val returnStart = returnEnd - notchAngle
                    // angle relative to the start of the sweep
                    FloatMath.mod(angle - 90f - gapAngle, 360f)
                        .let {
                            // Ranges share end points and when takes the first match, so 270 gives
                            // 1 from the sweep branch. Example: a relative angle of 135 gives 135
                            // / 270 = 0.5.
                            when (it) {
                                in 0f..sweepEnd -> {
                                    it / sweepEnd
                                }

                                in sweepEnd..notchStart -> {
                                    1f
                                }

                                in notchStart..notchEnd -> {
                                    // Falls from 1 at notchStart to 0 at notchEnd, and is accepted
                                    // only when it is above lastValue.
                                    val newValue = (notchAngle - it + notchStart) / notchAngle
                                    if (lastValue < newValue) {
                                        newValue
                                    } else {
                                        null
                                    }
                                }

                                in returnStart..returnEnd -> {
                                    // Falls from 1 at returnStart to 0 at returnEnd. It is
                                    // accepted only when it falls.
                                    val newValue = (returnEnd - it) / notchAngle
                                    if (lastValue > newValue) {
                                        newValue
                                    } else {
                                        null
                                    }
                                }

                                in returnEnd..360f -> 0f

                                else -> {
                                    null
                                }
                            }
                        }
                        .let {
                            // A null result skips both the callback and the lastValue update.
                            if (it == null) {
                                null
                            } else {
                                FloatMath.clamp01(it)
                            }
                        }
                        ?.also {
                            onValueChanged?.invoke(it)
                            lastValue = it
                        }
                }
            }
        }

    }

    private var onValueChanged: ((Float) -> Unit)? = null
    private var onEnd: (() -> Unit)? = null

    fun setCenter(centerX: Float, centerY: Float, threshold: Float = 0f) {
        this.centerX = centerX
        this.centerY = centerY
        this.threshold = threshold
    }

    fun setOnValueChanged(listener: ((Float) -> Unit)?) {
        this.onValueChanged = listener
    }

    private fun reset() {
        state = DialState.IDLE
        onEnd?.invoke()
    }

    companion object

}
