package fiber.gen.as;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;

/**
 * Makes the term formatters the value object templates use for style validations, in which "this"
 * stands for the value being validated.
 */
public class ValidationTermFormatterFactory {

    protected ASTypeHelper typeHelper;

    protected Model model;

    protected BuildContext buildContext;

    public ValidationTermFormatterFactory(ASTypeHelper typeHelper, Model model, BuildContext buildContext) {
        this.typeHelper = typeHelper;
        this.model = model;
        this.buildContext = buildContext;
    }

    /**
     * Returns a formatter that renders "this" as the given expression, e.g. "value".
     */
    public ASTermFormatter getFormatter(String valueExpression) {
        ASTermFormatter formatter = new ASTermFormatter(typeHelper, model, buildContext);
        formatter.setThisExpression(valueExpression);
        return formatter;
    }
}
