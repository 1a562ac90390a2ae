/*
 * Forwards an uncaught exception to the platform's uncaught-exception pre-handler, but only on
 * Android API levels 26 and 27. handleException checks the level, asks findPreHandler for Thread's
 * static getUncaughtExceptionPreHandler method and invokes it to get the handler. If a handler
 * comes back, it gets the current thread and the exception. The result of the reflective lookup,
 * including a failure, is cached in _preHandler so later calls skip reflection.
 */
package app.threading;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import handlers.ExceptionHandler;

import contexts.ContextElement;
import contexts.TaskContext;

public final class UncaughtPreHandlerFix extends ContextElement implements ExceptionHandler {
    // Holds "this" until the lookup has run, then the found method or null.
    private volatile Object _preHandler = this;

    public UncaughtPreHandlerFix() {
        super(ExceptionHandler.KEY);
    }


    /**
     * Because this object can never be a Method, finding it in _preHandler means the lookup has
     * not run yet, while a stored null means it ran and failed.
     */
    private final Method findPreHandler() {
        Object value = _preHandler;
        if (value != this) return (Method) value;

        Method method;
        try {
            method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())) {
            } else {
                // wrong modifiers
                method = null;
            }
        } catch (Throwable e) {
            // not found
            method = null;
        }
        _preHandler = method;
        return method;
    }

    @Override
    public void handleException(TaskContext context, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        // Only Android API levels 26 and 27 need the pre-handler to be called explicitly.
        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
            Method method = findPreHandler();
            // Passing null as the target works because the method was required to be static; a
            // null or non-handler result means nothing is called.
            Object preHandler = method != null ? method.invoke(null) : null;
            Thread.UncaughtExceptionHandler handler = preHandler instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler)preHandler : null;
            if(handler != null) {
                handler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
