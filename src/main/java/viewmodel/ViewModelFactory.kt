package viewmodel

import androidx.lifecycle.e0_2
import androidx.lifecycle.f0_2

/**
 * View model factory that delegates to the registered initializers.
 */
class ViewModelFactory(

    vararg private val initializers: Initializer

) : f0_2.b_2 {

    @Suppress("UNCHECKED_CAST")
    override fun <T : e0_2> b(modelClass: Class<T>, extras: CreationExtras): T {
        // Every matching initializer is run; the last one wins
        var viewModel: T? = null
        for (initializer in initializers) {
            // Exact class equality: a subclass of a registered class does not match.
            if (initializer.clazz == modelClass) {
                viewModel = initializer.initializer.invoke(extras) as? T
            }
        }
        // Throws IllegalArgumentException when no registered class equals modelClass.
        return requireNotNull(viewModel) {
            "No initializer set for given class ${modelClass.name}"
        }
    }
}
