// Stand-in for the absent fiber.core model library: turns a type written in the model file ("integer", "Order", "Order[]") into its type.
package fiber.core.impl.type;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.type.Type;
import fiber.core.impl.type.base.BaseTypesImpl;

public final class TypeExpressions {
    private TypeExpressions() {
    }

    // A base type name, an entity or view name of the model, each followed by any number of "[]";
    // null when the name is unknown.
    public static Type find(Model model, String expression) {
        if (expression == null) {
            return null;
        }
        String text = expression.trim();
        if (text.endsWith("[]")) {
            Type element = find(model, text.substring(0, text.length() - 2));
            return element == null ? null : new CollectionTypeImpl(element);
        }
        Type base = BaseTypesImpl.getInstance().getBaseType(text);
        if (base != null || model == null) {
            return base;
        }
        return model.getStructuredType(text);
    }

    // Like find, but reports an unknown type as an error at the location.
    public static Type resolve(Model model, String expression, Location location, BuildContext context) {
        Type type = find(model, expression);
        if (type == null) {
            context.error(location, "Unknown type \"{0}\"", expression);
        }
        return type;
    }
}
