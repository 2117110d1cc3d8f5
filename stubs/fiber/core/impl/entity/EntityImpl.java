// Stand-in for the absent fiber.core model library: an entity; it is its own type.
package fiber.core.impl.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import fiber.core.api.Location;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.api.type.TypeVisitor;
import fiber.core.impl.type.StructuredTypeImpl;

public class EntityImpl extends StructuredTypeImpl implements Entity {
    private final boolean persistent;

    public EntityImpl(Location location, String name, boolean persistent) {
        super(location, name);
        this.persistent = persistent;
    }

    public Object accept(TypeVisitor visitor) {
        return visitor.visitEntity(this);
    }

    public boolean isEntity() {
        return true;
    }

    public boolean isView() {
        return false;
    }

    public boolean isPersistentEntity() {
        return persistent;
    }

    public boolean isNonPersistentEntity() {
        return !persistent;
    }

    public Collection<IdProperty> getIdProperties() {
        return childrenOf(IdProperty.class);
    }

    // Every stored property, ids included, in declaration order.
    public Collection<DataProperty> getDataProperties() {
        return childrenOf(DataProperty.class);
    }

    public DataProperty getDataProperty(String name) {
        StructuredTypeChild child = getChildByName(name);
        return child instanceof DataProperty ? (DataProperty) child : null;
    }

    // The other entities reached through association properties: only the direct ones unless
    // transitive; non-persistent ones only when includeAll.
    public Collection<Entity> getAssociatedEntities(boolean transitive, boolean includeAll) {
        Set<Entity> found = new LinkedHashSet<Entity>();
        collectAssociated(this, transitive, includeAll, found);
        found.remove(this);
        return new ArrayList<Entity>(found);
    }

    private static void collectAssociated(Entity from, boolean transitive, boolean includeAll, Set<Entity> found) {
        for (Property p : from.getAssociationProperties()) {
            Entity target = (Entity) p.getType().getLeafType();
            if ((includeAll || target.isPersistentEntity()) && found.add(target) && transitive) {
                collectAssociated(target, true, includeAll, found);
            }
        }
    }
}
