package app.extensions

import android.content.res.Resources
import androidx.annotation.DimenRes
import androidx.core.content.res.ResourcesCompat

object ResourceDims {

    /**
     * A dimension resource in pixels for the current display metrics.
     */
    fun dimension(resources: Resources, @DimenRes id: Int): Float = resources.getDimension(id)

    /**
     * A plain float held as a dimen resource of type float.
     */
    fun getFloat(resources: Resources, @DimenRes id: Int): Float = ResourcesCompat.getFloat(resources, id)
}
