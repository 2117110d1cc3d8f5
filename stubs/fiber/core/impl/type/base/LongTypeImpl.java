// Stand-in for the absent fiber.core model library: the long base type.
package fiber.core.impl.type.base;

import fiber.core.api.type.TypeVisitor;

public final class LongTypeImpl extends BaseTypeImpl {
    private static final LongTypeImpl INSTANCE = new LongTypeImpl();

    private LongTypeImpl() {
        super("long");
    }

    public static LongTypeImpl getInstance() {
        return INSTANCE;
    }

    @Override
    int numericRank() {
        return 2;
    }

    public Object accept(TypeVisitor visitor) {
        return visitor.visitLongType(this);
    }
}
