/*
 * Tests LazySetSupplier. Providers added before the first get are called once, on that get. Later
 * ones are resolved at once. A concurrent get waits while the first is still resolving.
 */
package app.lazy;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import org.junit.Test;

public class LazySetSupplierTest {

    @Test
    public void resolvesPendingSuppliersOnFirstGetAndLaterOnesAtOnce() {
        AtomicInteger calls = new AtomicInteger();
        Provider<String> a = () -> { calls.incrementAndGet(); return "a"; };
        Provider<String> b = () -> { calls.incrementAndGet(); return "b"; };
        LazySetSupplier<String> supplier = new LazySetSupplier<>(Arrays.asList(a));
        supplier.add(b);
        // Adding calls nothing, so both providers are still pending here.
        assertEquals(0, calls.get());
        Set<String> set = supplier.get();
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), set);
        assertEquals(2, calls.get());
        supplier.add(() -> "c");
        assertEquals(3, supplier.get().size());
        // c is in the set, but calls stays 2: a and b are not called again, and c's provider does
        // not touch the counter.
        assertEquals(2, calls.get());
    }

    @Test
    public void aListIsAcceptedAndASecondGetWaitsForTheFirstToResolve() throws Exception {
        CountDownLatch inside = new CountDownLatch(1);
        CompletableFuture<String> release = new CompletableFuture<>();
        LazySetSupplier<?> supplier = LazySetSupplier.fromCollection(List.of(() -> {
            inside.countDown();
            return release.join();
        }));
        // The first get blocks inside the provider until release completes; inside signals that it
        // has entered.
        new Thread(supplier::get).start();
        inside.await();
        FutureTask<Set<?>> second = new FutureTask<>(() -> new HashSet<>(supplier.get()));
        new Thread(second).start();
        // The pause lets the second get reach the supplier while the first is still blocked; a
        // second get that did not wait would return before "a" exists and fail the equality.
        Thread.sleep(200);
        release.complete("a");
        assertEquals(Set.of("a"), second.get());
    }
}
