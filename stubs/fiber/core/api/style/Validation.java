// Stand-in for the absent fiber.core model library: a validation rule of a style.
package fiber.core.api.style;

public interface Validation {
    String getBundle();
}
