/*
 * Turns a list of migrations into one suspend action on an h_2 receiver. The action applies every
 * wanted migration inside a single update and afterwards runs the matching clean-ups.
 */
package d0

abstract class d_2 {
    companion object {
        /**
         * Nothing runs here. The returned lambda calls c with its receiver only when the caller
         * invokes it.
         */
        fun <T> b(
            migrations: List<c_2<T>>
        ): suspend h_2<T>.() -> Unit = {
            c(migrations, this)
        }

        // Applies every migration that asks for it within one data update,
        // then runs the collected clean-up actions and rethrows their first failure.
        private suspend fun <T> c(
            migrations: List<c_2<T>>,
            dataStoreTransaction: h_2<T>
        ) {
            val closeActionList = mutableListOf<suspend () -> Unit>()
            dataStoreTransaction.a {
                // Migrations run in list order, and each sees the data produced by the ones before
                // it. The final value is what the update stores.
                var currentData = this

                for (migration in migrations) {
                    if (migration.shouldMigrate(currentData)) {
                        closeActionList.add { migration.cleanUp() }
                        currentData = migration.migrate(currentData)
                    }
                }
                currentData
            }

            // Every clean-up runs even after one fails.
            var throwable: Throwable? = null
            closeActionList.forEach {
                try {
                    it()
                } catch (t: Throwable) {
                    // addSuppressed returns Unit, which is non-null, so run only executes for the
                    // first failure. Later failures are attached to it as suppressed.
                    throwable?.addSuppressed(t) ?: run { throwable = t }
                }
            }

            throwable?.let { throw it }
        }
    }
}
