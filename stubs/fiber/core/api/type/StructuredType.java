// Stand-in for the absent fiber.core model library: an entity or view, both a definition and a type.
package fiber.core.api.type;

import java.util.Collection;

import fiber.core.api.Definition;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.Method;
import fiber.core.api.entity.Property;
import fiber.core.api.entity.Variant;
import fiber.core.api.service.Service;

public interface StructuredType extends Type, Definition {
    Collection<Property> getProperties();

    Property getProperty(String name);

    Collection<Property> getAssociationProperties();

    StructuredTypeChild getChildByName(String name);

    Collection<Service> getDependentOnServices();

    Filter getFilter(String name);

    Collection<Filter> getFilters();

    Collection<Filter> getFilters(Filter.Kind kind);

    Collection<Method> getMethods();

    Collection<Variant> getVariants();
}
