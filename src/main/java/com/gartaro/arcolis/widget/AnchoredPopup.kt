/*
 * Shows a fixed-width PopupWindow placed relative to a tied view, with content either inflated
 * from a layout resource or handed in ready-made. Each constructor turns dimension resources into
 * pixel width and height. Every show method goes through withPopup, which builds the content view
 * and the window on first use. dismiss tears the window down; for layout-based content it also
 * drops the view, so the next show inflates it again and runs onContentViewCreated again.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.extensions.HorizontalAnchor
import app.extensions.VerticalAnchor
import app.extensions.showAtTiedView
import app.extensions.showAtTiedViewOffset

abstract class AnchoredPopup {
    protected val context: Context
    private var layoutResId: Int = 0
    private val width: Int
    private val height: Int

    /**
     * No layout is given here, so layoutResId stays 0. The triangle height is added only for a
     * positive resource id, so a 200 px height plus a 12 px triangle gives 212.
     */
    constructor(context: Context, widthDimensionResId: Int, heightDimensionResId: Int, triangleHeightResId: Int = 0) {
        this.context = context
        this.width = context.resources.getDimensionPixelSize(widthDimensionResId)
        this.height = context.resources.getDimensionPixelSize(heightDimensionResId) +
            (if (triangleHeightResId > 0) context.resources.getDimensionPixelSize(triangleHeightResId) else 0)
    }

    constructor(context: Context, layoutResourceId: Int, widthDimensionResId: Int, heightDimensionResId: Int, triangleHeightResId: Int = 0) {
        this.context = context
        this.width = context.resources.getDimensionPixelSize(widthDimensionResId)
        this.height = context.resources.getDimensionPixelSize(heightDimensionResId) +
            (if (triangleHeightResId > 0) context.resources.getDimensionPixelSize(triangleHeightResId) else 0)
        this.layoutResId = layoutResourceId
    }

    /**
     * Supplied content gets no triangle height, and because layoutResId stays 0 the view is kept
     * across dismiss calls.
     */
    constructor(context: Context, contentView: View, widthDimensionResId: Int, heightDimensionResId: Int) {
        this.context = context
        this.width = context.resources.getDimensionPixelSize(widthDimensionResId)
        this.height = context.resources.getDimensionPixelSize(heightDimensionResId)
        this.contentView = contentView
    }

    /**
     * Its initializer runs before each constructor body, so the view assigned by the content-view
     * constructor is not reset to null.
     */
    protected var contentView: View? = null
        private set
    private var popupWindow: PopupWindow? = null
    private var dismissCallback: (() -> Unit)? = null

    private inline fun withPopup(block: PopupWindow.() -> Unit) {
        // Lazily create content view when first needed
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(layoutResId, null)
            onContentViewCreated(contentView!!)
        }

        if (popupWindow == null) {
            // The window height is WRAP_CONTENT; the computed height is only passed to the show
            // helpers.
            popupWindow = PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        popupWindow?.apply(block)
    }

    open fun onContentViewCreated(view: View) {
        // Override in subclasses to set up content view
    }

    /**
     * The dismiss callback runs on every call, even when no window was showing.
     */
    fun dismiss() {
        popupWindow?.dismiss()
        popupWindow = null
        // Reset content view if it was created from layout
        if (layoutResId != 0) {
            contentView = null
        }
        dismissCallback?.invoke()
    }

    fun setOnDismissListener(callback: (() -> Unit)?) {
        dismissCallback = callback
    }

    fun showAboveView(tiedView: View, windowTokenView: View = tiedView, recyclerViewScrollOffset: Int) =
        withPopup {
            showAtTiedView(
                context,
                tiedView,
                windowTokenView,
                recyclerViewScrollOffset.toFloat(),
                0f,
                HorizontalAnchor.CENTERED,
                VerticalAnchor.ABOVE,
                width,
                height
            )
        }

    fun showAtTouchLocation(tiedView: View, windowTokenView: View = tiedView, viewX: Int, viewY: Int) =
        showPositioned(tiedView, windowTokenView, viewX.toFloat(), viewY.toFloat(), HorizontalAnchor.TO_RIGHT, VerticalAnchor.BELOW)

    /**
     * Anchors at the top centre of the tied view, so a 300 px wide view gives x = 150 and y = 0;
     * the below variant uses the view height as y instead.
     */
    fun showCenteredAboveView(tiedView: View, windowTokenView: View = tiedView) =
        showPositioned(tiedView, windowTokenView, 0.5f * tiedView.width, 0f, HorizontalAnchor.CENTERED, VerticalAnchor.ABOVE)

    fun showCenteredBelowView(tiedView: View, windowTokenView: View = tiedView) =
        showPositioned(tiedView, windowTokenView, 0.5f * tiedView.width, tiedView.height.toFloat(), HorizontalAnchor.CENTERED, VerticalAnchor.BELOW)

    private fun showPositioned(
        whichView: View,
        withAnchorView: View,
        x: Float,
        y: Float,
        h: HorizontalAnchor,
        v: VerticalAnchor
    ) = withPopup {
        showAtTiedViewOffset(context, whichView, withAnchorView, x, y, h, v, width, height)
    }
}
