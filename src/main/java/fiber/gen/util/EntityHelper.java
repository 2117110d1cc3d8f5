package fiber.gen.util;

import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Property;
import fiber.core.api.term.Term;
import fiber.core.api.term.TermVisitor;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.ThisReference;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.api.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Helpers about the identity of entities and views.
 */
public class EntityHelper {

    private EntityHelper() {
    }

    /**
     * Returns the primitive id properties of the type: its own id properties whose type is not an
     * entity, and, in place of an id property whose type is an entity, the primitive id properties
     * of that entity, recursively. The map is in id order and keyed by the property name; a name
     * already used is prefixed with the names on its path, joined by "_".
     *
     * @param type an entity or a view; any other type gives an empty map
     * @param model the model owning the type
     * @param includeOwn whether the primitive id properties declared on the type itself are included
     */
    public static Map<String, PrimitiveIdInfoBean> getPrimitiveIdentityPropertiesClosure(StructuredType type, Model model,
            boolean includeOwn) {
        Map<String, PrimitiveIdInfoBean> result = new LinkedHashMap<String, PrimitiveIdInfoBean>();
        Term thisTerm = new ThisTerm(type);
        Set<Entity> path = new HashSet<Entity>();
        for (Property idProperty : getIdProperties(type)) {
            Entity idEntity = getEntity(idProperty.getType(), model);
            if (idEntity != null || includeOwn) {
                addPrimitiveIds(result, new PropertyTerm(thisTerm, idProperty), idProperty.getName(), idEntity, model,
                        path);
            }
        }
        return result;
    }

    private static void addPrimitiveIds(Map<String, PrimitiveIdInfoBean> result, PropertyTerm term, String pathName,
            Entity idEntity, Model model, Set<Entity> path) {
        if (idEntity == null) {
            String key = term.getPropertyName();
            if (result.containsKey(key)) {
                key = pathName;
            }
            result.put(key, new PrimitiveIdInfoBean(term.getProperty(), term));
            return;
        }
        // An entity already on the path would repeat forever.
        if (!path.add(idEntity)) {
            return;
        }
        for (Property idProperty : idEntity.getIdProperties()) {
            addPrimitiveIds(result, new PropertyTerm(term, idProperty), pathName + "_" + idProperty.getName(),
                    getEntity(idProperty.getType(), model), model, path);
        }
        path.remove(idEntity);
    }

    private static Collection<? extends Property> getIdProperties(StructuredType type) {
        if (type instanceof Entity) {
            return ((Entity) type).getIdProperties();
        }
        if (type instanceof View) {
            return ((View) type).getIdProperties();
        }
        return new ArrayList<Property>();
    }

    /** The entity the (leaf) type denotes, else null. */
    private static Entity getEntity(Type type, Model model) {
        Type leafType = type.getLeafType();
        if (!leafType.isEntity()) {
            return null;
        }
        Entity entity = (model != null) ? model.getEntity(leafType.getExpression()) : null;
        return (entity != null) ? entity : (Entity) leafType;
    }

    /** "this" of a structured type. */
    private static class ThisTerm implements ThisReference {
        private final StructuredType type;

        ThisTerm(StructuredType type) {
            this.type = type;
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitThisReference(this);
        }

        public Type getType() {
            return type;
        }

        public Location getLocation() {
            return type.getLocation();
        }

        public Term getResolved() {
            return this;
        }
    }

    /** A property of a base term. */
    private static class PropertyTerm implements PropertyReference {
        private final Term baseTerm;

        private final Property property;

        PropertyTerm(Term baseTerm, Property property) {
            this.baseTerm = baseTerm;
            this.property = property;
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitPropertyReference(this);
        }

        public Type getType() {
            return property.getType();
        }

        public Location getLocation() {
            return property.getLocation();
        }

        public Term getResolved() {
            return this;
        }

        public Term getBaseTerm() {
            return baseTerm;
        }

        public Property getProperty() {
            return property;
        }

        public String getPropertyName() {
            return property.getName();
        }
    }
}
