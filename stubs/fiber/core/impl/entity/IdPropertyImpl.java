// Stand-in for the absent fiber.core model library: an id property of an entity (several make a composite id).
package fiber.core.impl.entity;

import fiber.core.api.Location;
import fiber.core.api.entity.IdProperty;

public class IdPropertyImpl extends DataPropertyImpl implements IdProperty {
    public IdPropertyImpl(Location location, String name, String typeExpression) {
        super(location, name, typeExpression);
    }

    @Override
    public boolean isId() {
        return true;
    }
}
