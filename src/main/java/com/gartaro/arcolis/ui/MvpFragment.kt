package com.gartaro.arcolis.ui

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * presenter is assigned in onCreate, and onStart, onStop and onDestroy read it, so none of them may run before onCreate.
 */
abstract class MvpFragment<out V : AlertDisplay, P : AArcolisPresenter<*>> :
        DialogFragment(), AlertDisplay {

    abstract fun createPresenter(): P
    protected lateinit var presenter: P
    private var activity: AArcolisActivity? = null

    /**
     * Null when the attached context is not an AArcolisActivity.
     */
    protected val arcolisActivity get() = activity

    // region AlertDisplay

    override fun getContext(): Context = super.getContext()!!

    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        presenter.create2()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AArcolisActivity)
            activity = context
    }

    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }

}
