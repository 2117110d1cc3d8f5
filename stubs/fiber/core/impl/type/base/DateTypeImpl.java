// Stand-in for the absent fiber.core model library: the date base type.
package fiber.core.impl.type.base;

import fiber.core.api.type.TypeVisitor;
import fiber.core.api.type.base.DateType;

public final class DateTypeImpl extends BaseTypeImpl implements DateType {
    private static final DateTypeImpl INSTANCE = new DateTypeImpl();

    private DateTypeImpl() {
        super("date");
    }

    public static DateTypeImpl getInstance() {
        return INSTANCE;
    }

    public Object accept(TypeVisitor visitor) {
        return visitor.visitDateType(this);
    }
}
