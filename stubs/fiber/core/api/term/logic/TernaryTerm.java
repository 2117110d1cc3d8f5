// Stand-in for the absent fiber.core model library: the conditional term c ? a : b.
package fiber.core.api.term.logic;

import fiber.core.api.term.Term;

public interface TernaryTerm extends Term {
    Term getCondition();

    Term getThenTerm();

    Term getElseTerm();
}
