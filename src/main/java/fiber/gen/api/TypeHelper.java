package fiber.gen.api;

import fiber.core.api.type.Type;

/**
 * Provides services for generating the source representation of a particular type. Imports are reported through the ImportManager
 * interface.
 */
public interface TypeHelper extends ImportManager {
    /**
     * Returns the source text for the type; imports it needs are reported through ImportManager.
     */
    String format(Type type);

    boolean isUnboxedType(Type type);

}
