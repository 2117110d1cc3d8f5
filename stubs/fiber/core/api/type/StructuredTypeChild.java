// Stand-in for the absent fiber.core model library: marker for members of a structured type.
package fiber.core.api.type;

public interface StructuredTypeChild {
}
