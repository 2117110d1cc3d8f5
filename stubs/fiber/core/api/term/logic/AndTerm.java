// Stand-in for the absent fiber.core model library: the logical term a && b.
package fiber.core.api.term.logic;

import fiber.core.api.term.BinaryTerm;

public interface AndTerm extends BinaryTerm {
}
