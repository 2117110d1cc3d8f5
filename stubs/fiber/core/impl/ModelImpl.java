// Stand-in for the absent fiber.core model library: a loaded model: definitions in file order, annotations, registered validators.
package fiber.core.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fiber.core.api.AnnotationValidator;
import fiber.core.api.BuildContext;
import fiber.core.api.Definition;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.base.BaseTypes;
import fiber.core.api.view.View;
import fiber.core.impl.type.StructuredTypeImpl;
import fiber.core.impl.type.base.BaseTypesImpl;

// Look-ups by name give null when there is no such definition of that kind.
public class ModelImpl extends AnnotationsImpl implements Model {
    private final Location location;
    private final String name;
    private final Map<String, Definition> definitions = new LinkedHashMap<String, Definition>();
    private final Map<String, AnnotationValidator> validators = new LinkedHashMap<String, AnnotationValidator>();
    private boolean resolved;
    private final Map<String, Service> implicitServices = new LinkedHashMap<String, Service>();

    public ModelImpl(Location location, String name) {
        this.location = location;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    // Adds an entity, view or service; false (and nothing added) when the name is taken.
    public boolean addDefinition(Definition definition) {
        if (definitions.containsKey(definition.getName())) {
            return false;
        }
        definitions.put(definition.getName(), definition);
        if (definition instanceof StructuredTypeImpl) {
            ((StructuredTypeImpl) definition).setModel(this);
        }
        return true;
    }

    private <T> List<T> definitionsOf(Class<T> kind) {
        List<T> result = new ArrayList<T>();
        for (Definition d : definitions.values()) {
            if (kind.isInstance(d)) {
                result.add(kind.cast(d));
            }
        }
        return result;
    }

    private <T> T definitionOf(Class<T> kind, String name) {
        Definition d = definitions.get(name);
        return kind.isInstance(d) ? kind.cast(d) : null;
    }

    public Collection<Entity> getEntities() {
        return definitionsOf(Entity.class);
    }

    public Entity getEntity(String name) {
        return definitionOf(Entity.class, name);
    }

    public Collection<Service> getServices() {
        return definitionsOf(Service.class);
    }

    // A declared service, or else an implicit service of the last resolve.
    public Service getService(String name) {
        Service declared = definitionOf(Service.class, name);
        return declared != null ? declared : implicitServices.get(name);
    }

    // Entities and views, in file order.
    public Collection<StructuredType> getStructuredTypes() {
        return definitionsOf(StructuredType.class);
    }

    public StructuredType getStructuredType(String name) {
        return definitionOf(StructuredType.class, name);
    }

    public View getView(String name) {
        return definitionOf(View.class, name);
    }

    public Definition getDefinition(String name) {
        return definitions.get(name);
    }

    public BaseTypes getBaseTypes() {
        return BaseTypesImpl.getInstance();
    }

    public AnnotationValidator getAnnotationValidator(String id) {
        return validators.get(id);
    }

    // A validator replaces an earlier one with the same id.
    public void registerAnnotationValidator(AnnotationValidator validator) {
        validators.put(validator.getId(), validator);
    }

    // In registration order, for resolve to run.
    public Collection<AnnotationValidator> getAnnotationValidators() {
        return new ArrayList<AnnotationValidator>(validators.values());
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    // Runs the registered validators (see ModelResolution); the flag is not used. Afterwards the
    // model is resolved, and getService also finds the implicit services built during the run.
    public boolean resolve(BuildContext context, boolean flag) {
        implicitServices.clear();
        boolean ok = ModelResolution.run(this, context);
        resolved = true;
        return ok;
    }

    public boolean resolve(BuildContext context) {
        return resolve(context, false);
    }

    // An implicit service (one a validator built for a type) joins the model when its structure is
    // built during resolve; getServices stays the declared services, getService finds both.
    public void addImplicitService(Service service) {
        implicitServices.put(service.getName(), service);
    }
}
