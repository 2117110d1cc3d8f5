// Stand-in for the absent fiber.core model library: a named model element with a source location.
package fiber.core.api;

public interface Declaration extends Annotations {
    String getName();

    Location getLocation();
}
