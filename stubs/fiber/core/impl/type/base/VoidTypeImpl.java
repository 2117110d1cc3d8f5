// Stand-in for the absent fiber.core model library: the void type, the return type of functions returning nothing.
package fiber.core.impl.type.base;

import fiber.core.api.type.Type;
import fiber.core.api.type.TypeVisitor;

public final class VoidTypeImpl extends BaseTypeImpl {
    private static final VoidTypeImpl INSTANCE = new VoidTypeImpl();

    private VoidTypeImpl() {
        super("void");
    }

    public static VoidTypeImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isSubtypeOf(Type type) {
        return type == this;
    }

    public Object accept(TypeVisitor visitor) {
        return visitor.visitVoidType(this);
    }
}
