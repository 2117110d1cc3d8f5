/*
 * Adds to ModelGenerator a setter for the StructuredType that the generator works on.
 */
package fiber.gen.api;

import fiber.core.api.type.StructuredType;

public interface StructuredTypeGenerator extends ModelGenerator {
    void setStructuredType(StructuredType type);
}
