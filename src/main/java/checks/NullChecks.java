package checks;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin's null checks, for the Java classes that share MainActivity's properties.
 */
public final class NullChecks {
    private NullChecks() {
    }

    public static void checkNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    /** Thrown where the lateinit binding is read before onCreate set it. */
    public static void throwUninitialized() {
        Intrinsics.throwUninitializedPropertyAccessException("binding");
    }

    public static void checkParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkExpression(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
