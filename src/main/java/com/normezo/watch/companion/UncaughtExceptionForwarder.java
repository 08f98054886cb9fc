/*
 * An uncaught-exception handler that keeps the handler it was built with. It passes that handler,
 * together with each failing thread and throwable, to CompanionApplication.onUncaughtException.
 */
package com.normezo.watch.companion;

public final class UncaughtExceptionForwarder implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;

    public UncaughtExceptionForwarder(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        CompanionApplication.onUncaughtException(this.previousHandler, thread, throwable);
    }
}
