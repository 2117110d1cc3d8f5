// Stand-in for the absent fiber.core model library: a filter defined by a criteria expression and order terms.
package fiber.core.api.entity;

import java.util.Collection;
import java.util.List;

import fiber.core.api.term.Term;
import fiber.core.api.term.function.Invocation;

public interface CriteriaFilter extends Filter {
    String getCriteriaExpression();

    Term getCriteriaTerm();

    Collection<DataProperty> getDataPropertyRoots();

    Collection<DataProperty> getOrderDataPropertyRoots();

    List<Invocation> getOrderTerms();
}
