package fiber.gen.api;

import fiber.core.api.entity.Entity;

/**
 * Task form of a generator bound to a single entity.
 */
public interface EntityGeneratorTask extends ModelGeneratorTask {
    /**
     * Selects which entity is generated; set the model first.
     */
    void setEntity(Entity entity);
}
