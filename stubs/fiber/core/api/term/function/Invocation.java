// Stand-in for the absent fiber.core model library: a call target(arguments).
package fiber.core.api.term.function;

import java.util.List;

import fiber.core.api.term.Term;

public interface Invocation extends Term {
    Term getTarget();

    List<Term> getArguments();
}
