// Stand-in for the absent fiber.core model library: the double base type.
package fiber.core.impl.type.base;

import fiber.core.api.type.TypeVisitor;

public final class DoubleTypeImpl extends BaseTypeImpl {
    private static final DoubleTypeImpl INSTANCE = new DoubleTypeImpl();

    private DoubleTypeImpl() {
        super("double");
    }

    public static DoubleTypeImpl getInstance() {
        return INSTANCE;
    }

    @Override
    int numericRank() {
        return 4;
    }

    public Object accept(TypeVisitor visitor) {
        return visitor.visitDoubleType(this);
    }
}
