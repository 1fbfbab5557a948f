package app.lazy;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Provider;

// Resolves the pending suppliers on the first get(); suppliers added afterwards are resolved at once.
class LazySetSupplier<T> implements Provider<Set<T>> {

    /**
     * Stays null until the first get(); add() uses null here to mean the pending suppliers have
     * not been resolved yet.
     */
    private volatile Set<T> value;
    /**
     * Holds the suppliers given before the first get(); flush() clears it to null after resolving
     * them.
     */
    private volatile Set<Provider<T>> pending;

    LazySetSupplier(Collection<Provider<T>> suppliers) {
        value = null;
        pending = Collections.newSetFromMap(new ConcurrentHashMap<>());
        pending.addAll(suppliers);
    }

    @SuppressWarnings("unchecked")
    static LazySetSupplier<?> fromCollection(Collection<Provider<?>> suppliers) {
        // A raw cast lets a collection of wildcard suppliers pass where the constructor expects a
        // single element type.
        return new LazySetSupplier<>((Collection) suppliers);
    }

    /**
     * Callers must hold the lock and must have created value first, because each pending result is
     * added into it.
     */
    private synchronized void flush() {
        for (Provider<T> supplier : pending) {
            value.add(supplier.get());
        }
        pending = null;
    }

    synchronized void add(Provider<T> supplier) {
        if (value == null) {
            pending.add(supplier);
        } else {
            value.add(supplier.get());
        }
    }

    @Override
    public Set<T> get() {
        // The first check skips the lock once flush() has resolved the pending suppliers. The second
        // check inside the lock stops two threads from both resolving them.
        if (pending != null) {
            synchronized (this) {
                if (value == null) {
                    value = Collections.newSetFromMap(new ConcurrentHashMap<>());
                    flush();
                }
            }
        }
        return Collections.unmodifiableSet(value);
    }
}
