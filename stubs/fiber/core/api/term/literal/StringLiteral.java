// Stand-in for the absent fiber.core model library: a string literal.
package fiber.core.api.term.literal;

import fiber.core.api.term.Term;

public interface StringLiteral extends Term {
    String getValue();
}
