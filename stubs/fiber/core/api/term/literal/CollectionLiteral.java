// Stand-in for the absent fiber.core model library: a collection literal [a, b].
package fiber.core.api.term.literal;

import java.util.List;

import fiber.core.api.term.Term;

public interface CollectionLiteral extends Term {
    List<Term> getElements();
}
