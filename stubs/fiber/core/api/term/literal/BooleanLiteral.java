// Stand-in for the absent fiber.core model library: a boolean literal.
package fiber.core.api.term.literal;

import fiber.core.api.term.Term;

public interface BooleanLiteral extends Term {
    boolean getValue();
}
