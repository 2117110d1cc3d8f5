// Stand-in for the absent fiber.core model library: collects every function reference in a term.
package fiber.core.impl.term;

import java.util.LinkedHashSet;
import java.util.Set;

import fiber.core.api.term.Term;
import fiber.core.api.term.ref.FunctionReference;

public class FunctionReferenceCollector extends TermVisitorBase {
    private Set<FunctionReference> found;

    public Set<FunctionReference> collect(Term term) {
        found = new LinkedHashSet<FunctionReference>();
        walk(term);
        return found;
    }

    @Override
    public Object visitFunctionReference(FunctionReference term) {
        found.add(term);
        return super.visitFunctionReference(term);
    }
}
