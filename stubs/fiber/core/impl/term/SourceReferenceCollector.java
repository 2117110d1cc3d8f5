// Stand-in for the absent fiber.core model library: collects the view sources a term refers to.
package fiber.core.impl.term;

import java.util.LinkedHashSet;
import java.util.Set;

import fiber.core.api.term.Term;
import fiber.core.api.term.ref.SourceReference;
import fiber.core.api.term.ref.SourceTypeReference;
import fiber.core.api.view.Source;

public class SourceReferenceCollector extends TermVisitorBase {
    private Set<Source> found;

    // The sources of every SourceReference and SourceTypeReference in the term; the set is mutable.
    public Set<Source> collect(Term term) {
        found = new LinkedHashSet<Source>();
        walk(term);
        return found;
    }

    @Override
    public Object visitSourceReference(SourceReference term) {
        if (term.getSource() != null) {
            found.add(term.getSource());
        }
        return super.visitSourceReference(term);
    }

    @Override
    public Object visitSourceTypeReference(SourceTypeReference term) {
        if (term.getSource() != null) {
            found.add(term.getSource());
        }
        return super.visitSourceTypeReference(term);
    }
}
