// Stand-in for the absent fiber.core model library: a collection type "T[]"; equal to every other collection of an equal element type.
package fiber.core.impl.type;

import fiber.core.api.type.CollectionType;
import fiber.core.api.type.Type;
import fiber.core.api.type.TypeVisitor;
import fiber.core.impl.type.base.OpaqueTypeImpl;

public class CollectionTypeImpl implements CollectionType {
    private final Type elementType;

    public CollectionTypeImpl(Type elementType) {
        if (elementType == null) {
            throw new IllegalArgumentException("a collection type needs an element type");
        }
        this.elementType = elementType;
    }

    public Type getElementType() {
        return elementType;
    }

    public Object accept(TypeVisitor visitor) {
        return visitor.visitCollectionType(this);
    }

    public String getExpression() {
        return elementType.getExpression() + "[]";
    }

    // The innermost element type: Order for "Order[][]".
    public Type getLeafType() {
        return elementType.getLeafType();
    }

    public boolean isCollectionType() {
        return true;
    }

    public boolean isEntity() {
        return false;
    }

    public boolean isPersistentEntity() {
        return false;
    }

    public boolean isStructuredType() {
        return false;
    }

    public boolean isNumericType() {
        return false;
    }

    public boolean isSubtypeOf(Type type) {
        if (type == OpaqueTypeImpl.getInstance()) {
            return true;
        }
        return type instanceof CollectionType && elementType.isSubtypeOf(((CollectionType) type).getElementType());
    }

    public boolean canCoerceTo(Type type) {
        if (isSubtypeOf(type)) {
            return true;
        }
        return type instanceof CollectionType && elementType.canCoerceTo(((CollectionType) type).getElementType());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CollectionType && elementType.equals(((CollectionType) o).getElementType());
    }

    @Override
    public int hashCode() {
        return 31 * elementType.hashCode() + 1;
    }

    @Override
    public String toString() {
        return getExpression();
    }
}
