// Stand-in for the absent fiber.core model library: the integer base type.
package fiber.core.impl.type.base;

import fiber.core.api.type.TypeVisitor;

public final class IntegerTypeImpl extends BaseTypeImpl {
    private static final IntegerTypeImpl INSTANCE = new IntegerTypeImpl();

    private IntegerTypeImpl() {
        super("integer");
    }

    public static IntegerTypeImpl getInstance() {
        return INSTANCE;
    }

    @Override
    int numericRank() {
        return 1;
    }

    public Object accept(TypeVisitor visitor) {
        return visitor.visitIntegerType(this);
    }
}
