// Stand-in for the absent fiber.core model library: a validation rule of a style; the term side attaches the parsed condition.
package fiber.core.impl.style;

import fiber.core.api.Location;
import fiber.core.api.style.Validation;
import fiber.core.api.term.Term;

public class ValidationImpl implements Validation {
    private final String bundle;
    private final String expression;
    private final Location expressionLocation;
    private Term term;

    public ValidationImpl(String bundle, String expression, Location expressionLocation) {
        this.bundle = bundle;
        this.expression = expression;
        this.expressionLocation = expressionLocation;
    }

    // The resource bundle of its message; null when none is given.
    public String getBundle() {
        return bundle;
    }

    public String getExpression() {
        return expression;
    }

    public Location getExpressionLocation() {
        return expressionLocation;
    }

    public Term getTerm() {
        return term;
    }

    public void setTerm(Term term) {
        this.term = term;
    }
}
