// Stand-in for the absent fiber.core model library: a term converted to another type (getType() is the target type).
package fiber.core.api.term;

public interface Coercion extends Term {
    Term getTerm();
}
