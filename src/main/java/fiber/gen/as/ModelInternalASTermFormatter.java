package fiber.gen.as;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;

/**
 * ASTermFormatter for expressions evaluated inside the generated value object: a property of
 * "this" is read from its backing field, so "this.name" renders as "_internal_name".
 */
public class ModelInternalASTermFormatter extends ASTermFormatter {

    /** Prefix of the backing field of a property in the generated value object. */
    protected static final String FIELD_PREFIX = "_internal_";

    public ModelInternalASTermFormatter(ASTypeHelper typeHelper, Model model, BuildContext buildContext) {
        super(typeHelper, model, buildContext);
    }

    @Override
    protected String formatThisProperty(String propertyName) {
        return FIELD_PREFIX + propertyName;
    }
}
