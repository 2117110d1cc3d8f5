// Stand-in for the absent fiber.core model library: the arithmetic term a * b.
package fiber.core.api.term.arithmetic;

import fiber.core.api.term.BinaryTerm;

public interface MulTerm extends BinaryTerm {
}
