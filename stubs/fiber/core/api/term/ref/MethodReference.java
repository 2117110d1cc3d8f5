// Stand-in for the absent fiber.core model library: a reference to a method of a structured type.
package fiber.core.api.term.ref;

import fiber.core.api.term.Term;

public interface MethodReference extends Reference {
    Term getBaseTerm();
}
