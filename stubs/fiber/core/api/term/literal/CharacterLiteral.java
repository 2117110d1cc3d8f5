// Stand-in for the absent fiber.core model library: a character literal.
package fiber.core.api.term.literal;

import fiber.core.api.term.Term;

public interface CharacterLiteral extends Term {
    char getValue();
}
