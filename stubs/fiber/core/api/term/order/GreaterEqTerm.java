// Stand-in for the absent fiber.core model library: the order term a >= b.
package fiber.core.api.term.order;

import fiber.core.api.term.BinaryTerm;

public interface GreaterEqTerm extends BinaryTerm {
}
