// Stand-in for the absent fiber.core model library: a stored property of an entity.
package fiber.core.api.entity;

public interface DataProperty extends Property {
    enum AssociationCardinality { ONE_TO_ONE, ONE_TO_MANY, MANY_TO_ONE, MANY_TO_MANY }

    AssociationCardinality getAssociationCardinality();

    int getLength();

    DataProperty getMappedByProperty();

    boolean hasGuard();

    boolean isId();

    boolean isOptional();

    boolean isUnique();

    boolean isVersion();
}
