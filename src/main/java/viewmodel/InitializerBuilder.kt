package viewmodel

import androidx.lifecycle.e0_2
import androidx.lifecycle.f0_2
import kotlin.reflect.KClass

/**
 * A builder to generate a list of initializers
 */
class InitializerBuilder {

    /**
     * Kept in insertion order. build copies it into a new array, so later additions do not change
     * factories already built.
     */
    private val initializers = mutableListOf<Initializer>()

    /**
     * Adds an initializer block to the ViewModelFactory
     *
     * @param clazz class of the view model to create.
     * @param initializer lambda expression used to create and initialize
     * the view model instance.
     */
    fun <T : e0_2> addInitializer(
        clazz: KClass<T>,
        initializer: (CreationExtras) -> T
    ) {
        // Duplicates for one class are kept. The factory runs them all and uses the last one
        // added.
        initializers.add(
            Initializer(
                clazz = clazz.java,
                initializer = initializer
            )
        )
    }

    /**
     * Builds a factory with the given initializers.
     */
    fun build(): f0_2.b_2 =
        ViewModelFactory(
            *initializers.toTypedArray()
        )
}
