package com.gartaro.mobileappkit.task

/**
 * A concrete implementation of the [ATaskRunner] class
 * intended in particular for Kotlin users
 */
class KotlinTaskRunner : ATaskRunner<KotlinTaskRunner>()
{
    /**
     * Empty, but it gives extensions a KotlinTaskRunner.Companion to attach to.
     */
    companion object
}
