// Stand-in for the absent fiber.core model library: a property computed from an expression.
package fiber.core.api.entity;

import java.util.Collection;

import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.ref.FunctionReference;

public interface DerivedProperty extends Property {
    boolean coreResolutionComplete();

    Collection<FunctionReference> getServiceReferences(boolean a, boolean b);

    Collection<Invocation> getServiceInvocations();
}
