package com.gartaro.arcolis.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import java.util.ArrayDeque

/**
 * Last-in stack of screens. The top is the last entry, and queries on an empty stack return null
 * or NONE.
 */
class NavigationStack {

    enum class NavigationType {
        NONE, MENU, BACK
    }

    class NavigationEntry(
        val navigationType: NavigationType,
        val targetId: Int?,
        val viewFactory: ((Context, ViewGroup) -> View?)?,
        val canPop: (() -> Boolean)?,
        val onPop: (() -> Unit)?
    )

    private val entries = ArrayDeque<NavigationEntry>()

    fun push(
        onEnter: (() -> Unit)?,
        navigationType: NavigationType,
        targetId: Int?,
        viewFactory: ((Context, ViewGroup) -> View?)?,
        canPop: (() -> Boolean)?,
        onPop: (() -> Unit)?
    ) {
        /**
         * onEnter runs before the entry is added, so during it currentTargetId still reports the
         * previous top.
         */
        onEnter?.invoke()
        entries.addLast(NavigationEntry(navigationType, targetId, viewFactory, canPop, onPop))
    }

    fun clear() {
        entries.clear()
    }

    fun currentTargetId(): Int? = entries.peekLast()?.targetId

    fun currentNavigationType(): NavigationType =
        (entries.peekLast()?.navigationType) ?: NavigationType.NONE

    fun createTopView(context: Context, parent: ViewGroup): View? =
        entries.peekLast()?.viewFactory?.invoke(context, parent)

    /** @return true if the top entry handled the back action or entries remain after popping it */
    fun handleBack(): Boolean {
        val entry = entries.peekLast()
        // A canPop returning true means the entry handled back itself. It stays on the stack and
        // its onPop is not called. A null canPop counts as false.
        if (entry?.canPop?.invoke() == true) {
            return true
        }

        popEntry()

        // Return true if the stack still has entries - no need to finish the activity
        return entries.size > 0
    }

    /** @return true if entries remain after removing the top one */
    fun popEntry(): Boolean {
        // On an empty stack this removes nothing and returns false. onPop runs after removal, so
        // it already sees the new top.
        entries.pollLast()?.onPop?.invoke()

        // Return true if the stack still has entries - no need to finish the activity
        return entries.size > 0
    }

    fun reset(
        onEnter: (() -> Unit)? = null,
        navigationType: NavigationType = NavigationType.NONE,
        targetId: Int? = null,
        viewFactory: ((Context, ViewGroup) -> View?)? = null,
        canPop: (() -> Boolean)? = null,
        onPop: (() -> Unit)? = null
    ) {
        clear()
        push(onEnter, navigationType, targetId, viewFactory, canPop, onPop)
    }

    fun replaceTop(
        onEnter: (() -> Unit)?,
        navigationType: NavigationType,
        targetId: Int?,
        viewFactory: ((Context, ViewGroup) -> View?)?,
        canPop: (() -> Boolean)?,
        onPop: (() -> Unit)?) {
        // The bottom entry is never replaced. With one entry the new one is pushed above it,
        // giving two. On an empty stack this just pushes.
        if (entries.size > 1) entries.removeLast()
        push(onEnter, navigationType, targetId, viewFactory, canPop, onPop)
    }

    companion object {
    }
}
