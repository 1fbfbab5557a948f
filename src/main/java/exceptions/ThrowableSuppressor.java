/*
 * Supplies Kotlin's platform hook for suppression by attaching the second throwable to the first
 * through the standard addSuppressed, after null-checking both.
 */
package exceptions;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;

/**
 * Реализация стратегии подавления исключений.
 * Подавление реализуется посредством метода {@link Throwable#addSuppressed(Throwable)}.
 */
public class ThrowableSuppressor extends PlatformImplementations {
    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        cause.addSuppressed(exception);
    }
}
