// Stand-in for the absent fiber.core model library: a view property defined by an expression over the sources.
package fiber.core.impl.view;

import fiber.core.api.Location;
import fiber.core.api.term.Term;
import fiber.core.api.view.SourceProperty;
import fiber.core.impl.entity.PropertyImpl;

public class SourcePropertyImpl extends PropertyImpl implements SourceProperty {
    private String sourceExpression;
    private Location expressionLocation;
    private Term sourceTerm;

    public SourcePropertyImpl(Location location, String name, String typeExpression) {
        super(location, name, typeExpression);
    }

    @Override
    public boolean isSource() {
        return true;
    }

    // The defining expression as written, e.g. "c.name".
    public String getSourceExpression() {
        return sourceExpression;
    }

    public void setSourceExpression(String sourceExpression, Location expressionLocation) {
        this.sourceExpression = sourceExpression;
        this.expressionLocation = expressionLocation;
    }

    public Location getExpressionLocation() {
        return expressionLocation;
    }

    public Term getSourceTerm() {
        return sourceTerm;
    }

    public void setSourceTerm(Term sourceTerm) {
        this.sourceTerm = sourceTerm;
    }
}
