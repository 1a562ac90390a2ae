package app.calendar

/**
 * A LinkedHashMap that tells its owning [Publisher] whenever an entry is put or removed, or the
 * map is cleared. Changes through the key, value or entry views are not reported.
 */
class ObservableLinkedHashMap<K, V> : LinkedHashMap<K, V>(), ObservableContainer {

    private var owner: Publisher? = null

    override fun attachOwner(owner: Publisher) {
        this.owner = owner
    }

    private fun notifyOwner() {
        owner?.redispatch()
    }

    override fun put(key: K, value: V): V? = super.put(key, value).also { notifyOwner() }

    override fun putAll(from: Map<out K, V>) {
        super.putAll(from)
        notifyOwner()
    }

    override fun remove(key: K): V? = super.remove(key).also { notifyOwner() }

    override fun clear() {
        super.clear()
        notifyOwner()
    }
}
