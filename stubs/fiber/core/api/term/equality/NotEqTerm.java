// Stand-in for the absent fiber.core model library: the inequality term a != b.
package fiber.core.api.term.equality;

import fiber.core.api.term.BinaryTerm;

public interface NotEqTerm extends BinaryTerm {
}
