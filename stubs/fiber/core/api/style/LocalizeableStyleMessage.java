// Stand-in for the absent fiber.core model library: a localizable message of a style.
package fiber.core.api.style;

public interface LocalizeableStyleMessage {
    String getBundle();
}
