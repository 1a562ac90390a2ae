package com.gartaro.arcolis.ui

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.m_2

/**
 * presenter is assigned in j0, and G0, H0 and o0 read it, so none of them may run before j0.
 */
abstract class MvpFragment<out V : AlertDisplay, P : AArcolisPresenter> :
        m_2(), AlertDisplay {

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

    override fun j0(savedInstanceState: Bundle?) {
        super.j0(savedInstanceState)
        presenter = createPresenter()
        presenter.create()
    }

    override fun g0(context: Context) {
        super.g0(context)
        if (context is AArcolisActivity)
            activity = context
    }

    override fun G0() {
        super.G0()
        presenter.start()
    }

    override fun H0() {
        super.H0()
        presenter.stop()
    }

    override fun o0() {
        super.o0()
        presenter.destroy()
    }

}
