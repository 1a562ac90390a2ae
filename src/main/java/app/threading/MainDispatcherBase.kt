/*
 * Sealed type joining a superclass and an interface; only declared subclasses can extend it.
 */
package app.threading

import o7.r0_2
import o7.z1_2

sealed class MainDispatcherBase : z1_2(), r0_2
