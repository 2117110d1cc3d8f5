// Stand-in for the absent fiber.core model library: a property reference base.prop on a single-valued base.
package fiber.core.api.term.ref;

import fiber.core.api.entity.Property;

public interface PropertyReference extends StructuredTypeChildReference {
    Property getProperty();

    String getPropertyName();
}
