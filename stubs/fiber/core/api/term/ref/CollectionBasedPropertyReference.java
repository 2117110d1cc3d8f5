// Stand-in for the absent fiber.core model library: a property mapped over a collection-valued base.
package fiber.core.api.term.ref;

import fiber.core.api.entity.Property;

public interface CollectionBasedPropertyReference extends StructuredTypeChildReference {
    Property getProperty();

    String getPropertyName();
}
