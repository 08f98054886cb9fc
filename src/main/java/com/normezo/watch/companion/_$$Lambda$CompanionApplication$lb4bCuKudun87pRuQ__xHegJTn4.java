package com.normezo.watch.companion;

/**
 * Forwards uncaught exceptions to the application's handler together with the previously installed
 * handler it captured.
 */
public final class _$$Lambda$CompanionApplication$lb4bCuKudun87pRuQ__xHegJTn4 implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler f$0;

    public _$$Lambda$CompanionApplication$lb4bCuKudun87pRuQ__xHegJTn4(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.f$0 = uncaughtExceptionHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        CompanionApplication._lambda$lb4bCuKudun87pRuQ__xHegJTn4(this.f$0, thread, th);
    }
}
