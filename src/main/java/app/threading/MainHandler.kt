/*
 * Creates Handlers on a Looper, asynchronous on request, and builds from one on the main looper a
 * single shared dispatcher during class initialization.
 */
package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

abstract class MainHandler {

    companion object {

        @Volatile
        private var choreographer: Choreographer? = null

        /**
         * Створює обробник подій.
         *
         * @param looper цикл повідомлень
         * @param async чи створювати асинхронний обробник
         */
        @JvmStatic
        fun createHandler(
            looper: Looper,
            async: Boolean
        ): Handler {
            if (!async) {
                return Handler(looper)
            }
            when {
                // Починаючи з SDK 28 асинхронний обробник створюється через Handler.createAsync
                Build.VERSION.SDK_INT >= 28 -> {
                    // Calls the static Handler.createAsync through reflection; exceptions from the
                    // lookup or the call propagate to the caller.
                    val createAsyncHandlerMethod =
                        Handler::class.java.getDeclaredMethod(
                            "createAsync",
                            Looper::class.java
                        )
                    return createAsyncHandlerMethod.invoke(null, looper) as Handler
                }
            }
            // Below API 28 the hidden constructor taking an async flag is looked up; if it is
            // absent, a plain synchronous handler is returned instead.
            val constructor: Constructor<Handler> = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } catch (ignored: NoSuchMethodException) {
                return Handler(looper)
            }
            return constructor.newInstance(looper, null, true)
        }

        @JvmField
        val mainDispatcher: MainDispatcherBase? = runCatching {
            ColourEditorPresenter(createHandler(Looper.getMainLooper(), true))
        }.getOrNull()
    }
}
