// Stand-in for the absent fiber.core model library: a named query of an entity or view.
package fiber.core.api.entity;

import fiber.core.api.Declaration;
import fiber.core.api.type.MethodType;

public interface Filter extends Declaration {
    enum Kind { IMPLICIT, DECLARED, ALL }

    MethodType getSignature();

    boolean isImplicit();

    boolean isPassthrough();

    boolean isCriteriaBased();
}
