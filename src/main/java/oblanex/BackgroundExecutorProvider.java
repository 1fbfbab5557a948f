package oblanex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import playcore.Provider;
import playcore.ProviderChecks;

public final class BackgroundExecutorProvider implements Provider {
    public BackgroundExecutorProvider() {
    }

    @Override // playcore.Provider
    public final Object get() {
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor(BackgroundThreadFactory.instance);
        ProviderChecks.check(newSingleThreadExecutor);
        return newSingleThreadExecutor;
    }
}
