// Stand-in for the absent fiber.core model library: a term with a left and a right operand.
package fiber.core.api.term;

public interface BinaryTerm extends Term {
    Term getLeft();

    Term getRight();
}
