// Stand-in for the absent fiber.core model library: the logical term !a.
package fiber.core.api.term.logic;

import fiber.core.api.term.Term;

public interface NotTerm extends Term {
    Term getTerm();
}
