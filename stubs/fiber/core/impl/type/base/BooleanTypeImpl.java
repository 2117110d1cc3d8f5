// Stand-in for the absent fiber.core model library: the boolean base type.
package fiber.core.impl.type.base;

import fiber.core.api.type.TypeVisitor;

public final class BooleanTypeImpl extends BaseTypeImpl {
    private static final BooleanTypeImpl INSTANCE = new BooleanTypeImpl();

    private BooleanTypeImpl() {
        super("boolean");
    }

    public static BooleanTypeImpl getInstance() {
        return INSTANCE;
    }

    public Object accept(TypeVisitor visitor) {
        return visitor.visitBooleanType(this);
    }
}
