package oblanex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import playcore.Provider;
import playcore.ProviderChecks;

public final class UpdateListenerExecutorProvider implements Provider {
    public UpdateListenerExecutorProvider() {
    }

    @Override // playcore.Provider
    public final Object get() {
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor(UpdateListenerThreadFactory.instance);
        ProviderChecks.check(newSingleThreadExecutor);
        return newSingleThreadExecutor;
    }
}
