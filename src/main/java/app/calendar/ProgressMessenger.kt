/*
 * Forwards progress updates, as a position and a message, to the callback given at construction,
 * and resolves string resources through the held Context first.
 */
package app.calendar

import android.content.Context
import androidx.annotation.StringRes

class ProgressMessenger(
    private val context: Context,
    private val updateFunction: (Float, String) -> Unit
) {

    fun postResource(position: Float, @StringRes textRes: Int) =
        postText(position, context.getString(textRes))

    fun postText(position: Float, message: String) =
        updateFunction(position, message)

    fun postResourceAtZero(@StringRes textRes: Int) = postResource(0F, textRes)

}
