package fiber.gen.util;

import fiber.core.api.entity.Property;
import fiber.core.api.term.Term;

/**
 * One primitive (non-entity) id property reached from a structured type, possibly through id
 * properties whose type is an entity.
 */
public class PrimitiveIdInfoBean {

    private final Property property;

    private final Term expressionTerm;

    /**
     * @param property the primitive id property
     * @param expressionTerm the path to it from "this" of the structured type
     */
    public PrimitiveIdInfoBean(Property property, Term expressionTerm) {
        this.property = property;
        this.expressionTerm = expressionTerm;
    }

    /** The primitive id property; its type is the type of the value. */
    public Property getProperty() {
        return property;
    }

    /** The path from "this" of the structured type, e.g. this.address.companyId. */
    public Term getExpressionTerm() {
        return expressionTerm;
    }
}
