package viewmodel

import androidx.lifecycle.e0_2

/**
 * Holds the information needed to initialize a view model.
 */
class Initializer(

    val clazz: Class<*>,
    val initializer: (CreationExtras) -> e0_2
)
