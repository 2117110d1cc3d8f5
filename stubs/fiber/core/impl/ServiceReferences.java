// Stand-in for the absent fiber.core model library: finds the calls to model services inside a term.
package fiber.core.impl;

import java.util.ArrayList;
import java.util.List;

import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.api.term.Term;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.Reference;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.term.FunctionReferenceCollector;
import fiber.core.impl.term.TermVisitorBase;
import fiber.core.impl.type.StructuredTypeImpl;

public final class ServiceReferences {
    private ServiceReferences() {
    }

    // The function references in term whose service is one of the owner's model services (built-in
    // and filter functions are left out). Empty while the term is not attached.
    public static List<FunctionReference> find(Term term, StructuredType owner) {
        List<FunctionReference> result = new ArrayList<FunctionReference>();
        Model model = owner instanceof StructuredTypeImpl ? ((StructuredTypeImpl) owner).getModel() : null;
        if (term == null || model == null) {
            return result;
        }
        for (FunctionReference ref : new FunctionReferenceCollector().collect(term)) {
            Service service = ref.getService();
            if (service != null && model.getService(service.getName()) == service) {
                result.add(ref);
            }
        }
        return result;
    }

    // The invocations in term whose target is one of find(term, owner).
    public static List<Invocation> invocations(Term term, StructuredType owner) {
        final List<FunctionReference> refs = find(term, owner);
        final List<Invocation> result = new ArrayList<Invocation>();
        if (!refs.isEmpty()) {
            term.accept(new TermVisitorBase() {
                @Override
                public Object visitInvocation(Invocation invocation) {
                    Term target = invocation.getTarget();
                    if (target instanceof Reference) {
                        target = ((Reference) target).getResolved();
                    }
                    if (refs.contains(target)) {
                        result.add(invocation);
                    }
                    return super.visitInvocation(invocation);
                }
            });
        }
        return result;
    }
}
