package fiber.gen.api;

import fiber.core.api.entity.Entity;

/**
 * Generator for a single entity of the model.
 */
public interface EntityGenerator extends ModelGenerator {
    /**
     * Selects which entity of the model is generated.
     */
    void setEntity(Entity entity);
}
