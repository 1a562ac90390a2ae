/*
 * Holds one value and notifies subscribed presenters of changes through per-subscriber callbacks.
 * setValue stores the value and calls dispatch, which snapshots the current subscribers into a
 * queue entry. Changes raised from inside a callback are delivered in order by the outermost loop,
 * not by recursion. ObservableContainer values, the initial one and each new one, get this
 * publisher attached as their owner. Unless notifyNulls is set, a null is neither stored nor
 * delivered.
 */
package app.calendar

import com.gartaro.arcolis.ui.AArcolisPresenter
import kotlin.reflect.KProperty
import java.util.HashMap
import java.util.LinkedList

class Publisher(
    private val initialValue: Any?,
    private val notifyNulls: Boolean = false,
    private val logChanges: Boolean = false
) {

    private var currentValue: Any? = initialValue
    private val subscribers = HashMap<AArcolisPresenter<*>, Subscription>()

    private val pendingQueue = LinkedList<PendingChange>()
    private var dispatching = false

    init {
        this.attachOwner(this.currentValue)
    }

    private fun attachOwner(o: Any?) {
        if (o != null && o is ObservableContainer) {
            o.attachOwner(this)
        }
    }

    private fun dispatch(oldVal: Any?, newVal: Any?) {

        // Subscribers are copied now, so subscribing or unsubscribing during delivery does not
        // change who receives this change.
        val subscriptions = this.subscribers.values.toTypedArray()
        this.pendingQueue.addLast(PendingChange(oldVal, newVal, subscriptions))

        // Changes raised while dispatching are queued and delivered by the outer loop
        if (this.dispatching) return

        this.dispatching = true
        var pending = this.pendingQueue.pollFirst()
        while (pending != null) {

            for (subscription in pending.subscriptionFunctionsArray) {
                subscription.dispatch(pending.oldValue, pending.newValue)
            }
            pending = this.pendingQueue.pollFirst()

        }

        this.dispatching = false

    }

    fun getValue(
        thisRef: Any?,
        property: KProperty<*>
    ) = this.currentValue

    /**
     * Re-sends the current value to every subscriber, with old and new equal.
     */
    fun redispatch() {
        dispatch(this.currentValue, this.currentValue)
    }

    /**
     * Restores the initial value without notifying anyone and drops all subscribers.
     */
    fun reset() {
        this.currentValue = this.initialValue
        this.subscribers.clear()
    }

    fun setValue(newValue: Any?) {

        if (this.logChanges) TagLogger.traceNotAnError(
            "PublisherDelegate",
            "Value changed: " + this.currentValue + " -> " + newValue
        )

        this.attachOwner(newValue)

        // With notifyNulls false, a null leaves the old value current and nobody is notified.
        if (this.notifyNulls || newValue != null) {
            val oldValue = this.currentValue
            this.currentValue = newValue
            this.dispatch(oldValue, newValue)
        }

    }

    fun setDelegatedValue(
        thisRef: Any?,
        property: KProperty<*>,
        value: Any?
    ) = setValue(value)

    fun subscribe(
        subscriber: AArcolisPresenter<*>,
        notifyCurrent: Boolean = false,
        onNewValue: ((newValue: Any?) -> Unit)? = null,
        onValueChanged: ((oldValue: Any?, newValue: Any?) -> Unit)? = null
    ) {

        val subscription = Subscription(onNewValue, onValueChanged)
        // A presenter that is already subscribed keeps its first callbacks; the new ones serve
        // only the notifyCurrent call below.
        if (!this.subscribers.containsKey(subscriber)) {
            this.subscribers[subscriber] = subscription
        }

        if (notifyCurrent && (this.notifyNulls || this.currentValue != null)) {
            subscription.dispatch(this.currentValue, this.currentValue)
        }

    }

    fun unsubscribe(subscriber: AArcolisPresenter<*>) {
        this.subscribers.remove(subscriber)
    }

    class PendingChange constructor(
        val oldValue: Any?,
        val newValue: Any?,
        val subscriptionFunctionsArray: Array<Subscription>
    )

    class Subscription constructor(
        private val onNewValue: ((newValue: Any?) -> Unit)?,
        private val onValueChanged: ((oldValue: Any?, newValue: Any?) -> Unit)?
    ) {
        /**
         * For each delivery onNewValue fires before onValueChanged.
         */
        fun dispatch(oldValue: Any?, newValue: Any?) {
            this.onNewValue?.invoke(newValue)
            this.onValueChanged?.invoke(oldValue, newValue)
        }
    }

}
