package exceptions;

import lang.NullChecks;

import runtime.SuppressStrategy;

/**
 * Реализация стратегии подавления исключений.
 * Подавление реализуется посредством метода {@link Throwable#addSuppressed(Throwable)}.
 */
public class ThrowableSuppressor extends SuppressStrategy {
    @Override
    public void suppress(Throwable cause, Throwable exception) {
        // Both must be non-null. The exception is attached to cause, which is the one that keeps
        // propagating.
        NullChecks.checkNotNullParameter(cause, "cause");
        NullChecks.checkNotNullParameter(exception, "exception");
        cause.addSuppressed(exception);
    }
}
