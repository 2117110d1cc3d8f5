// Stand-in for the absent fiber.core model library: a source (alias and type) of a view.
package fiber.core.api.view;

import fiber.core.api.Declaration;
import fiber.core.api.term.Term;
import fiber.core.api.type.Type;

public interface Source extends Declaration {
    Type getType();

    Term getFilterTerm();

    Term getIndexTerm();

    boolean isRoot();
}
