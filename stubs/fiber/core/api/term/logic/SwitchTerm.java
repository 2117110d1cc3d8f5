// Stand-in for the absent fiber.core model library: a multi-way choice on a selector (case keys and values pair up by index).
package fiber.core.api.term.logic;

import java.util.List;

import fiber.core.api.term.Term;

public interface SwitchTerm extends Term {
    Term getSelector();

    List<Term> getCaseKeys();

    List<Term> getCaseValues();

    Term getDefaultTerm();
}
