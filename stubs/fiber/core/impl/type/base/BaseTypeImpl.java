// Stand-in for the absent fiber.core model library: common behaviour of the built-in (base) type singletons.
package fiber.core.impl.type.base;

import fiber.core.api.type.Type;

// Base types are singletons compared by identity. Every base type is a subtype of itself and of
// opaque; coercion also allows numeric widening (integer -> long -> float -> double) and char -> string.
public abstract class BaseTypeImpl implements Type {
    private final String expression;

    BaseTypeImpl(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }

    public Type getLeafType() {
        return this;
    }

    public boolean isCollectionType() {
        return false;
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
        return numericRank() > 0;
    }

    // 1..4 for integer, long, float, double; 0 for the others.
    int numericRank() {
        return 0;
    }

    public boolean isSubtypeOf(Type type) {
        return type == this || type == OpaqueTypeImpl.getInstance();
    }

    public boolean canCoerceTo(Type type) {
        if (isSubtypeOf(type)) {
            return true;
        }
        if (type instanceof BaseTypeImpl) {
            BaseTypeImpl other = (BaseTypeImpl) type;
            if (numericRank() > 0 && other.numericRank() > numericRank()) {
                return true;
            }
            return this == CharTypeImpl.getInstance() && other == StringTypeImpl.getInstance();
        }
        return false;
    }

    @Override
    public String toString() {
        return expression;
    }
}
