// Stand-in for the absent fiber.core model library: common part of entities and views: children in declaration order, and the type behaviour.
package fiber.core.impl.type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import fiber.core.api.Declaration;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.DerivedProperty;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.Method;
import fiber.core.api.entity.Property;
import fiber.core.api.entity.Variant;
import fiber.core.api.service.Service;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.api.type.Type;
import fiber.core.impl.DeclarationImpl;
import fiber.core.impl.entity.FilterImpl;
import fiber.core.impl.entity.PropertyImpl;
import fiber.core.impl.entity.VariantImpl;
import fiber.core.impl.type.base.OpaqueTypeImpl;

// An entity or view is its own type: its expression is its name and it equals only itself.
public abstract class StructuredTypeImpl extends DeclarationImpl implements StructuredType {
    private Model model;
    private final List<StructuredTypeChild> children = new ArrayList<StructuredTypeChild>();
    private final List<Variant> variants = new ArrayList<Variant>();

    protected StructuredTypeImpl(Location location, String name) {
        super(location, name);
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    // Properties, methods and filters in declaration order (implicit filters after the declared members).
    public List<StructuredTypeChild> getChildren() {
        return Collections.unmodifiableList(children);
    }

    // Adds a property, method or filter and makes this type its owner. A child may take the place
    // of an implicit filter of the same name; any other name clash is refused.
    public void addChild(StructuredTypeChild child) {
        String name = ((Declaration) child).getName();
        StructuredTypeChild old = getChildByName(name);
        if (old != null && !(old instanceof Filter && ((Filter) old).isImplicit())) {
            throw new IllegalArgumentException(getName() + " already has a member named " + name);
        }
        if (child instanceof PropertyImpl) {
            ((PropertyImpl) child).setOwner(this);
        } else if (child instanceof FilterImpl) {
            ((FilterImpl) child).setOwner(this);
        }
        if (old == null) {
            children.add(child);
        } else {
            children.set(children.indexOf(old), child);
        }
    }

    public void addVariant(VariantImpl variant) {
        variant.setOwner(this);
        variants.add(variant);
    }

    public StructuredTypeChild getChildByName(String name) {
        for (StructuredTypeChild child : children) {
            if (((Declaration) child).getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    protected <T> List<T> childrenOf(Class<T> kind) {
        List<T> result = new ArrayList<T>();
        for (StructuredTypeChild child : children) {
            if (kind.isInstance(child)) {
                result.add(kind.cast(child));
            }
        }
        return result;
    }

    public Collection<Property> getProperties() {
        return childrenOf(Property.class);
    }

    public Property getProperty(String name) {
        StructuredTypeChild child = getChildByName(name);
        return child instanceof Property ? (Property) child : null;
    }

    public Collection<Property> getAssociationProperties() {
        List<Property> result = new ArrayList<Property>();
        for (Property p : getProperties()) {
            if (p.isAssociation()) {
                result.add(p);
            }
        }
        return result;
    }

    // The services of the model whose functions the derived properties and variant selectors call
    // (known once the term side has attached their terms).
    public Collection<Service> getDependentOnServices() {
        Set<Service> result = new LinkedHashSet<Service>();
        for (Property p : getProperties()) {
            if (p instanceof DerivedProperty) {
                for (FunctionReference ref : ((DerivedProperty) p).getServiceReferences(false, false)) {
                    result.add(ref.getService());
                }
            }
        }
        for (Variant v : variants) {
            for (FunctionReference ref : v.getSelectorServiceReferences(false, false)) {
                result.add(ref.getService());
            }
        }
        return new ArrayList<Service>(result);
    }

    public Filter getFilter(String name) {
        StructuredTypeChild child = getChildByName(name);
        return child instanceof Filter ? (Filter) child : null;
    }

    public Collection<Filter> getFilters() {
        return childrenOf(Filter.class);
    }

    public Collection<Filter> getFilters(Filter.Kind kind) {
        List<Filter> result = new ArrayList<Filter>();
        for (Filter f : getFilters()) {
            if (kind == Filter.Kind.ALL || (kind == Filter.Kind.IMPLICIT) == f.isImplicit()) {
                result.add(f);
            }
        }
        return result;
    }

    public Collection<Method> getMethods() {
        return childrenOf(Method.class);
    }

    public Collection<Variant> getVariants() {
        return Collections.unmodifiableList(variants);
    }

    public boolean isService() {
        return false;
    }

    public String getExpression() {
        return getName();
    }

    public Type getLeafType() {
        return this;
    }

    public boolean isCollectionType() {
        return false;
    }

    public boolean isStructuredType() {
        return true;
    }

    public boolean isNumericType() {
        return false;
    }

    public boolean isSubtypeOf(Type type) {
        return type == this || type == OpaqueTypeImpl.getInstance();
    }

    public boolean canCoerceTo(Type type) {
        return isSubtypeOf(type);
    }
}
