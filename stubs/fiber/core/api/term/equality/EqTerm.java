// Stand-in for the absent fiber.core model library: the equality term a == b.
package fiber.core.api.term.equality;

import fiber.core.api.term.BinaryTerm;

public interface EqTerm extends BinaryTerm {
}
