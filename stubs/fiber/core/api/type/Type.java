// Stand-in for the absent fiber.core model library: any type (base, collection, structured, function).
package fiber.core.api.type;

public interface Type {
    Object accept(TypeVisitor visitor);

    String getExpression();

    Type getLeafType();

    boolean isCollectionType();

    boolean isEntity();

    boolean isPersistentEntity();

    boolean isStructuredType();

    boolean isNumericType();

    boolean isSubtypeOf(Type type);

    boolean canCoerceTo(Type type);
}
