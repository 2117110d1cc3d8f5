// Stand-in for the absent fiber.core model library: a float literal.
package fiber.core.api.term.literal;

import fiber.core.api.term.Term;

public interface FloatLiteral extends Term {
    float getValue();
}
