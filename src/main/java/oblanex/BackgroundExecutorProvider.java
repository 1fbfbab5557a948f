/*
 * Each get call builds a new single-thread executor whose thread comes from
 * BackgroundThreadFactory. Repeated calls create separate executors instead of sharing one, so the
 * caller owns shutting each one down.
 */
package oblanex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import java.util.Objects;

import javax.inject.Provider;

public final class BackgroundExecutorProvider implements Provider {
    public BackgroundExecutorProvider() {
    }

    @Override // javax.inject.Provider
    public final Object get() {
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor(BackgroundThreadFactory.instance);
        Objects.requireNonNull(newSingleThreadExecutor, "Cannot return null from a non-@Nullable @Provides method");
        return newSingleThreadExecutor;
    }
}
