// Stand-in for the absent fiber.core model library: an anonymous function.
package fiber.core.api.term.function;

import fiber.core.api.term.Term;

public interface Lambda extends Term {
    Term getBody();
}
