/*
 * Singleton thread factory that names every thread UpdateListenerExecutor;
 * UpdateListenerExecutorProvider passes it to its single-thread executors.
 */
package oblanex;

import java.util.concurrent.ThreadFactory;

public final class UpdateListenerThreadFactory implements ThreadFactory {
    public static final UpdateListenerThreadFactory instance = new UpdateListenerThreadFactory();

    private UpdateListenerThreadFactory() {
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "UpdateListenerExecutor");
    }
}
