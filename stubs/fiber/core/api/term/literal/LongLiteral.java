// Stand-in for the absent fiber.core model library: a long literal.
package fiber.core.api.term.literal;

import fiber.core.api.term.Term;

public interface LongLiteral extends Term {
    long getValue();
}
