// Stand-in for the absent fiber.core model library: the scope/context of model resolution.
package fiber.core.api;

import fiber.core.api.entity.Entity;
import fiber.core.api.type.StructuredType;

public interface Resolver {
    Model getModel();

    DefinitionFactory getDefinitionFactory();

    void pushTypeScope(StructuredType type);

    void popScope();

    Entity getAmbientEntity();
}
