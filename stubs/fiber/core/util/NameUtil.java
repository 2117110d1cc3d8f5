// Stand-in for the absent fiber.core model library: helpers for dotted names.
package fiber.core.util;

public final class NameUtil {
    private NameUtil() {
    }

    // "a.b.Order" gives "a.b"; a name without a dot gives "" (null stays null).
    public static String qualifier(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(0, dot);
    }

    // "a.b.Order" gives "Order"; a name without a dot is returned unchanged.
    public static String unqualify(String name) {
        if (name == null) {
            return null;
        }
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
