// Stand-in for the absent fiber.core model library: the opaque base type (any value; every base type is its subtype).
package fiber.core.impl.type.base;

import fiber.core.api.type.TypeVisitor;

public final class OpaqueTypeImpl extends BaseTypeImpl {
    private static final OpaqueTypeImpl INSTANCE = new OpaqueTypeImpl();

    private OpaqueTypeImpl() {
        super("opaque");
    }

    public static OpaqueTypeImpl getInstance() {
        return INSTANCE;
    }

    public Object accept(TypeVisitor visitor) {
        return visitor.visitOpaqueType(this);
    }
}
