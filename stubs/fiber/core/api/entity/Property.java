// Stand-in for the absent fiber.core model library: a property of an entity or view.
package fiber.core.api.entity;

import fiber.core.api.Declaration;
import fiber.core.api.style.Style;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.api.type.Type;

public interface Property extends Declaration, StructuredTypeChild {
    Type getType();

    Style getStyle();

    boolean isAssociation();

    boolean isData();

    boolean isSource();
}
