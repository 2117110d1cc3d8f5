/*
 * Adds to ModelGeneratorTask a setter for the StructuredType that the task generates from.
 */
package fiber.gen.api;

import fiber.core.api.type.StructuredType;

public interface StructuredTypeGeneratorTask extends ModelGeneratorTask {
    void setStructuredType(StructuredType type);
}
