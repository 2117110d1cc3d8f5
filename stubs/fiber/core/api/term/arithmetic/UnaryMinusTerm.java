// Stand-in for the absent fiber.core model library: the arithmetic term -a.
package fiber.core.api.term.arithmetic;

import fiber.core.api.term.Term;

public interface UnaryMinusTerm extends Term {
    Term getTerm();
}
