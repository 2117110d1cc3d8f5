// Stand-in for the absent fiber.core model library: collects every property reference in a term.
package fiber.core.impl.term;

import java.util.LinkedHashSet;
import java.util.Set;

import fiber.core.api.term.Term;
import fiber.core.api.term.ref.PropertyReference;

public class PropertyReferenceCollector extends TermVisitorBase {
    private Set<PropertyReference> found;

    // Every PropertyReference in the term, including the inner steps of a path.
    public Set<PropertyReference> collect(Term term) {
        found = new LinkedHashSet<PropertyReference>();
        walk(term);
        return found;
    }

    @Override
    public Object visitPropertyReference(PropertyReference term) {
        found.add(term);
        return super.visitPropertyReference(term);
    }
}
