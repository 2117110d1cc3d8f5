// Stand-in for the absent fiber.core model library: a collection of an element type ("T[]").
package fiber.core.api.type;

public interface CollectionType extends Type {
    Type getElementType();
}
