// Stand-in for the absent fiber.core model library: a double literal.
package fiber.core.api.term.literal;

import fiber.core.api.term.Term;

public interface DoubleLiteral extends Term {
    double getValue();
}
