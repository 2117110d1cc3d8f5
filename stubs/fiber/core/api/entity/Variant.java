// Stand-in for the absent fiber.core model library: a variant of a structured type, chosen by a selector.
package fiber.core.api.entity;

import java.util.Collection;

import fiber.core.api.term.ref.FunctionReference;

public interface Variant {
    String getSelectorExpression();

    Collection<FunctionReference> getSelectorServiceReferences(boolean a, boolean b);
}
