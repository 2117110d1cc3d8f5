// Stand-in for the absent fiber.core model library: null-safe object helpers.
package fiber.core.util;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
