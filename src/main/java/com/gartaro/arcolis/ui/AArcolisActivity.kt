/*
 * Base activity that keeps a stack of UI contexts and mirrors the top entry into the toolbar:
 * every push, replace or pop rebuilds the toolbar content frame and sets the drawer lock and
 * navigation icon from the top's navigation type. Toolbar, frame and drawer start null and every
 * use is null-guarded, so nothing visible changes until a subclass calls setToolbarViews. The home
 * button then follows the same type, toggling the drawer for MENU, calling onBack for BACK and
 * doing nothing for NONE.
 */
package com.gartaro.arcolis.ui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import app.calendar.TagLogger
import app.extensions.setFullscreen
import app.extensions.setTabletOrientation
import com.google.android.material.navigation.NavigationView
import com.gartaro.arcolis.R
import com.gartaro.mobileappkit.app.ADeviceSpecificActivity
import navigation.Screen

abstract class AArcolisActivity : ADeviceSpecificActivity(), AlertDisplay {

    companion object {
        const val LOG_TAG = "AArcolisActivity"
    }

    protected var drawerLayout: DrawerLayout? = null
        private set
    private var toolbar: Toolbar? = null
    private var toolbarContentFrame: ViewGroup? = null
    protected val uiContextStack = NavigationStack()

    // region Menu icon creation
    private fun createNavigationIcon(targetId: Int): Drawable {
        // Renders the icon layout offscreen: it is measured at the exact toolbar card width and
        // height and laid out at that size, because the drawing cache only has a size once the
        // view is measured and laid out.
        val view = layoutInflater.inflate(R.layout.view_navigation_icon, null, false)
        view.isDrawingCacheEnabled = true

        val iconView = view.findViewById<ImageView>(R.id.image_view)
        iconView?.setImageResource(targetId)
        view.measure(View.MeasureSpec.makeMeasureSpec(
                resources.getDimensionPixelSize(R.dimen.toolbar_button_card_width),
                View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(
                        resources.getDimensionPixelSize(R.dimen.toolbar_button_card_height),
                        View.MeasureSpec.EXACTLY))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.drawingCache)
        val result = BitmapDrawable(resources, bitmap)

        view.isDrawingCacheEnabled = false
        return result
    }

    private fun defaultNavigationIcon(): Drawable = createNavigationIcon(R.drawable.ic_menu)

    // endregion

    open fun displayScreen(screen: Screen, optionalIntent: Bundle? = null) {
        // The base version only logs an error; the screen and bundle are ignored.
        TagLogger.error(LOG_TAG, "The generic displayScreen function has been called by mistake")
    }

    fun addUIContext(optionalAction: Function0<Unit>? = null,
                     navigationType: NavigationStack.NavigationType = NavigationStack.NavigationType.NONE,
                     navigationItemDrawableId: Int? = null,
                     optionalCreateMenuView: ((Context, ViewGroup) -> View?)? = null,
                     popAction: (() -> Boolean)? = null,
                     createAction: Function0<Unit>? = null) {
        // Push first, then refresh, because updateNavigation reads whatever is on top of the
        // stack.
        uiContextStack.push(optionalAction, navigationType, navigationItemDrawableId, optionalCreateMenuView, popAction,
                createAction)
        updateNavigation()
    }

    fun replaceUIContext(optionalAction: Function0<Unit>? = null,
                         navigationType: NavigationStack.NavigationType = NavigationStack.NavigationType.NONE,
                         navigationItemDrawableId: Int? = null,
                         optionalCreateMenuView: ((Context, ViewGroup) -> View?)? = null,
                         popAction: (() -> Boolean)? = null,
                         createAction: Function0<Unit>? = null) {
        // Same as addUIContext, but goes through replaceTop instead of push before the toolbar
        // refresh.
        uiContextStack.replaceTop(optionalAction, navigationType, navigationItemDrawableId,
                optionalCreateMenuView, popAction, createAction)
        updateNavigation()
    }

    protected fun updateNavigation() {

        // The frame is cleared first so only the top entry's view is shown, and only if its
        // factory returns one; without a frame the toolbar content is left untouched.
        toolbarContentFrame?.let { frame ->
            frame.removeAllViews()
            uiContextStack.createTopView(this, frame)?.let { frame.addView(it) }
        }

        when (uiContextStack.currentNavigationType()) {
            NavigationStack.NavigationType.MENU -> {
                // MENU unlocks the start drawer and shows the default menu icon as the home
                // button.
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START)
                val icon = defaultNavigationIcon()
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                toolbar?.navigationIcon = icon
            }
            NavigationStack.NavigationType.BACK -> {
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START)
                // BACK locks the drawer closed and draws the entry's own drawable id, falling back
                // to the back arrow when that id is null.
                val navigationItemDrawableId = uiContextStack.currentTargetId()
                val navigationItemDrawable = createNavigationIcon(navigationItemDrawableId ?: R.drawable.ic_arrow_back)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                toolbar?.navigationIcon = navigationItemDrawable
            }
            NavigationStack.NavigationType.NONE -> {
                // NONE locks the drawer closed and hides the home button entirely.
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START)
                supportActionBar?.setDisplayHomeAsUpEnabled(false)
                toolbar?.navigationIcon = null
            }
        }
    }

    /**
     * Only stores the views and does not repaint, so contexts added earlier show nothing until the
     * next updateNavigation.
     */
    protected fun setToolbarViews(toolbar: Toolbar?,
                                  toolbarContentFrame: ViewGroup,
                                  drawerLayout: DrawerLayout?) {
        this.toolbar = toolbar
        this.toolbarContentFrame = toolbarContentFrame
        this.drawerLayout = drawerLayout
    }

    fun addDrawerOpenListener(drawerListener: DrawerLayout.DrawerListener) {
        // Does nothing when no drawer has been set.
        drawerLayout?.addDrawerListener(drawerListener)
    }

    // region AlertDisplay

    override fun getContext(): AArcolisActivity = this

    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTabletOrientation()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home is consumed by returning true in every navigation type, NONE included, so it never
        // reaches the superclass.
        if (item.itemId == android.R.id.home) {
            when (uiContextStack.currentNavigationType()) {
                NavigationStack.NavigationType.MENU -> {
                    drawerLayout?.let {
                        if (it.isDrawerOpen(Gravity.START))
                            it.closeDrawer(Gravity.START)
                        else
                            it.openDrawer(Gravity.START)
                    }
                }
                NavigationStack.NavigationType.BACK -> {
                    onBack()
                }
                NavigationStack.NavigationType.NONE -> {
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Fullscreen is applied again each time the window regains focus.
        if (hasFocus) setFullscreen()
    }

    fun popUIContext() {
        // Pops, then refreshes the toolbar from the new top.
        uiContextStack.popEntry()
        updateNavigation()
    }

    fun getToolBarNavigationView(): View? {
        // A temporary content description makes the navigation button findable
        val hasContentDescription = !toolbar?.navigationContentDescription.isNullOrEmpty()
        // hasContentDescription is also false when toolbar is null, in which case the search finds
        // nothing.
        val contentDescription = if (hasContentDescription) {
            toolbar?.navigationContentDescription
        } else {
            "navigationIcon"
        }
        toolbar?.navigationContentDescription = contentDescription
        // Now we have the content description
        // Perform the search
        val list = ArrayList<View>()
        toolbar?.findViewsWithText(list, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        // Removes the temporary description again so it does not stay on the button; the result is
        // null when no view matched.
        if (!hasContentDescription) toolbar?.navigationContentDescription = null
        return list.firstOrNull()
    }

    fun setNavigationMenuItemChecked(id: Int) {
        // Checks the item that matches id and unchecks the other two; an id outside these three
        // leaves all three unchecked.
        findViewById<NavigationView>(R.id.navigation_view)?.let {
            it.menu?.let { menu ->
                menu.findItem(R.id.nav_fixtures)?.isChecked = id == R.id.nav_fixtures
                menu.findItem(R.id.nav_design)?.isChecked = id == R.id.nav_design
                menu.findItem(R.id.nav_play_write)?.isChecked = id == R.id.nav_play_write
            }
        }

    }

    open fun onBack(): Boolean {
        // By default the back action is reported as not handled.
        return false
    }
}
