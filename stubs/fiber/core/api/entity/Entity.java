// Stand-in for the absent fiber.core model library: an entity definition, which is also its own type.
package fiber.core.api.entity;

import java.util.Collection;

import fiber.core.api.type.StructuredType;
import fiber.core.api.type.StructuredTypeChild;

public interface Entity extends StructuredType {
    Collection<IdProperty> getIdProperties();

    Collection<DataProperty> getDataProperties();

    DataProperty getDataProperty(String name);

    Collection<Entity> getAssociatedEntities(boolean transitive, boolean includeAll);

    boolean isNonPersistentEntity();

    void addChild(StructuredTypeChild child);
}
