/*
 * Publishes itself as instance from the constructor, so instance is readable before onCreate, but
 * evsaLio is only set once onCreate has run.
 */
package com.gartaro.arcolis.application

import android.app.Application
import evsalio.EvsaLio

class ArcolisDesignerApplication: Application() {

    companion object {
        lateinit var instance: ArcolisDesignerApplication
            private set

        @JvmName("application")
        fun getInstance(): ArcolisDesignerApplication {
            return instance
        }
    }

    init {
        instance = this
    }

    lateinit var evsaLio: EvsaLio

    override fun onCreate() {
        super.onCreate()
        evsaLio = EvsaLio(this)

    }

    override fun onTerminate() {
        super.onTerminate()

    }

}
