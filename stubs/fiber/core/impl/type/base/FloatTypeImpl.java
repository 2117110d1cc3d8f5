// Stand-in for the absent fiber.core model library: the float base type.
package fiber.core.impl.type.base;

import fiber.core.api.type.TypeVisitor;

public final class FloatTypeImpl extends BaseTypeImpl {
    private static final FloatTypeImpl INSTANCE = new FloatTypeImpl();

    private FloatTypeImpl() {
        super("float");
    }

    public static FloatTypeImpl getInstance() {
        return INSTANCE;
    }

    @Override
    int numericRank() {
        return 3;
    }

    public Object accept(TypeVisitor visitor) {
        return visitor.visitFloatType(this);
    }
}
