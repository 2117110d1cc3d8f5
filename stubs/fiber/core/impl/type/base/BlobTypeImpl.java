// Stand-in for the absent fiber.core model library: the blob base type.
package fiber.core.impl.type.base;

import fiber.core.api.type.TypeVisitor;
import fiber.core.api.type.base.BlobType;

public final class BlobTypeImpl extends BaseTypeImpl implements BlobType {
    private static final BlobTypeImpl INSTANCE = new BlobTypeImpl();

    private BlobTypeImpl() {
        super("blob");
    }

    public static BlobTypeImpl getInstance() {
        return INSTANCE;
    }

    public Object accept(TypeVisitor visitor) {
        return visitor.visitBlobType(this);
    }
}
