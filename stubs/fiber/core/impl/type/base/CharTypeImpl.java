// Stand-in for the absent fiber.core model library: the char base type.
package fiber.core.impl.type.base;

import fiber.core.api.type.TypeVisitor;

public final class CharTypeImpl extends BaseTypeImpl {
    private static final CharTypeImpl INSTANCE = new CharTypeImpl();

    private CharTypeImpl() {
        super("char");
    }

    public static CharTypeImpl getInstance() {
        return INSTANCE;
    }

    public Object accept(TypeVisitor visitor) {
        return visitor.visitCharType(this);
    }
}
