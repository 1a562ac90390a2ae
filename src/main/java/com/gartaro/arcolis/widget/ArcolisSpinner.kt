/*
 * Wraps a Spinner inflated into this FrameLayout. Its adapter, selection and item-selected
 * listener are exposed by delegation. Every constructor inflates the same layout and installs a
 * touch listener that calls onSpinnerClickedListener and then returns false, so the Spinner still
 * handles the touch. setSpinnerEnabled links the enabled state, the translucency and a reset to
 * the first item.
 */
package com.gartaro.arcolis.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.SpinnerAdapter
import com.gartaro.arcolis.R

/**
 * A Spinner that notifies a listener whenever it is touched.
 */
class ArcolisSpinner : FrameLayout {
    /**
     * This is assigned in each constructor, which is why it can be a non-null var with no
     * initializer.
     */
    private var spinner: Spinner

    var onSpinnerClickedListener: (() -> Unit)? = null

    var adapter: SpinnerAdapter?
        get() = spinner.adapter
        set(value) {
            spinner.adapter = value
        }

    var onItemSelectedListener: AdapterView.OnItemSelectedListener?
        get() = spinner.onItemSelectedListener
        set(value) {
            spinner.onItemSelectedListener = value
        }

    val selectedItem
        get() = spinner.selectedItem

    constructor(context: Context) : super(context) {
        val view: View = LayoutInflater.from(getContext())
            .inflate(R.layout.arcolis_spinner, this, true)
        spinner = view.findViewById(R.id.spinner)!!
        spinner.setOnTouchListener { v, event -> onSpinnerTouch(v, event) }
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val view: View = LayoutInflater.from(getContext())
            .inflate(R.layout.arcolis_spinner, this, true)
        spinner = view.findViewById(R.id.spinner)!!
        spinner.setOnTouchListener { v, event -> onSpinnerTouch(v, event) }
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context,
                                                                                         attributeSet,
                                                                                         defStyleAttr) {
        val view: View = LayoutInflater.from(getContext())
            .inflate(R.layout.arcolis_spinner, this, true)
        spinner = view.findViewById(R.id.spinner)!!
        spinner.setOnTouchListener { v, event -> onSpinnerTouch(v, event) }
    }

    /**
     * This runs for every MotionEvent, not once per tap, so a single tap with a down and an up
     * event calls the listener at least twice.
     */
    private fun onSpinnerTouch(view: View?, event: MotionEvent?): Boolean {
        onSpinnerClickedListener?.invoke()
        return false
    }

    /**
     * AdapterView returns null here when there is no adapter or the position is negative.
     */
    fun getItem(position: Int): Any? {
        return spinner.getItemAtPosition(position)
    }

    val selectedItemPosition: Int
        get() = spinner.selectedItemPosition

    fun setSelection(position: Int) {
        spinner.setSelection(position)
    }

    fun setSpinnerEnabled(isEnabled: Boolean) {
        spinner.isEnabled = isEnabled
        // The alpha applies to the whole frame, so a disabled spinner is drawn at 30% opacity.
        alpha = if (isEnabled) 1.0f else 0.3f
        if (!isEnabled) {
            // Resetting to position 0 can report that item through onItemSelectedListener if the
            // selection actually changes.
            spinner.setSelection(0)
        }
    }
}
