/*
 * Checks that ThrowableSuppressor.addSuppressed attaches the second throwable to the first one's
 * suppressed list and throws NullPointerException when that second throwable is null.
 */
package exceptions;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ThrowableSuppressorTest {

    @Test
    public void attachesTheExceptionToTheCause() {
        Throwable cause = new IllegalStateException("cause");
        Throwable other = new RuntimeException("other");
        new ThrowableSuppressor().addSuppressed(cause, other);
        assertArrayEquals(new Throwable[]{other}, cause.getSuppressed());
    }

    @Test(expected = NullPointerException.class)
    public void refusesAMissingException() {
        new ThrowableSuppressor().addSuppressed(new RuntimeException(), null);
    }
}
