// Stand-in for the absent fiber.core model library: a named reference; getResolved() is this once resolved.
package fiber.core.api.term.ref;

import fiber.core.api.term.Term;

public interface Reference extends Term {
    Term getResolved();
}
