// Stand-in for the absent fiber.core model library: a integer literal.
package fiber.core.api.term.literal;

import fiber.core.api.term.Term;

public interface IntegerLiteral extends Term {
    int getValue();
}
