package resources

import com.gartaro.arcolis.R

// The app's resources under the names the callers of this package use.
typealias AlertResources = R.string
typealias Styleable = R.styleable
typealias IdRes = R.id

/**
 * Layout file names are lower case, so the two cloud account layouts are named here.
 */
object LayoutRes {
    val INSET = R.layout.cloud_account_inset
    val FULL_SCREEN = R.layout.cloud_account_full_screen
}
