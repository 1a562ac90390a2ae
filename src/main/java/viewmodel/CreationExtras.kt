package viewmodel

/**
 * An abstract class containing additional information passed to a view model factory.
 */
public abstract class CreationExtras {

    /**
     * Empty [CreationExtras] that holds no values.
     */
    class EmptyExtras private constructor() : CreationExtras() {

        companion object {

            /**
             * The constructor is private, so this is the only instance.
             */
            @JvmField
            val EMPTY = EmptyExtras()
        }

        /**
         * Always null, whatever the map holds.
         */
        override fun <T> get(key: Key<T>): T? = null
    }


    private val map: MutableMap<Key<*>, Any?> = mutableMapOf()



    /**
     * Returns a map of all key-value pairs of a [CreationExtras] object.
     */
    val extras: Map<Key<*>, Any?> get() = map

    /**
     * Returns the value associated with the given [key] or `null`.
     */
    public abstract operator fun <T> get(key: Key<T>): T?

    /**
     * Unique identifier for each type of extra to store in [CreationExtras].
     */
    public interface Key<T>
}
