package com.gartaro.mobileappkit.utils

/**
 * Exception thrown when data cannot be retrieved as there isn't enough
 * information.
 */
class InsufficientDataException : RuntimeException()
{
    /**
     * Empty, but it gives extensions a Companion to attach to.
     */
    companion object
}
