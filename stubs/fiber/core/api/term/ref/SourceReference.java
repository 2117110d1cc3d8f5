// Stand-in for the absent fiber.core model library: a view source used by name.
package fiber.core.api.term.ref;

import fiber.core.api.term.Term;
import fiber.core.api.view.Source;

public interface SourceReference extends Reference {
    Term getBaseTerm();

    String getSourceName();

    Source getSource();
}
