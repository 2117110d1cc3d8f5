// Stand-in for the absent fiber.core model library: the string base type.
package fiber.core.impl.type.base;

import fiber.core.api.type.TypeVisitor;
import fiber.core.api.type.base.StringType;

public final class StringTypeImpl extends BaseTypeImpl implements StringType {
    private static final StringTypeImpl INSTANCE = new StringTypeImpl();

    private StringTypeImpl() {
        super("string");
    }

    public static StringTypeImpl getInstance() {
        return INSTANCE;
    }

    public Object accept(TypeVisitor visitor) {
        return visitor.visitStringType(this);
    }
}
