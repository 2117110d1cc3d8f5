// Stand-in for the absent fiber.core model library: a source position used in messages.
package fiber.core.api;

public interface Location {
}
