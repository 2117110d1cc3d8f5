// Stand-in for the absent fiber.core model library: an id property of a view.
package fiber.core.impl.view;

import fiber.core.api.Location;
import fiber.core.api.view.SourceIdProperty;

public class SourceIdPropertyImpl extends SourcePropertyImpl implements SourceIdProperty {
    public SourceIdPropertyImpl(Location location, String name, String typeExpression) {
        super(location, name, typeExpression);
    }
}
