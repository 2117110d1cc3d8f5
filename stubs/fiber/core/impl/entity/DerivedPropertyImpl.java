// Stand-in for the absent fiber.core model library: a property computed from an expression; the term side attaches the parsed term.
package fiber.core.impl.entity;

import java.util.Collection;

import fiber.core.api.Location;
import fiber.core.api.entity.DerivedProperty;
import fiber.core.api.term.Term;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.impl.ServiceReferences;

public class DerivedPropertyImpl extends PropertyImpl implements DerivedProperty {
    private String expression;
    private Location expressionLocation;
    private Term term;

    public DerivedPropertyImpl(Location location, String name, String typeExpression) {
        super(location, name, typeExpression);
    }

    // The expression as written (the element's text).
    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression, Location expressionLocation) {
        this.expression = expression;
        this.expressionLocation = expressionLocation;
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

    // True once a typed term is attached.
    public boolean coreResolutionComplete() {
        return term != null && term.getType() != null;
    }

    // The flags are not used: every call of a model service function in the term.
    public Collection<FunctionReference> getServiceReferences(boolean a, boolean b) {
        return ServiceReferences.find(term, getOwner());
    }

    public Collection<Invocation> getServiceInvocations() {
        return ServiceReferences.invocations(term, getOwner());
    }
}
