/*
 * Extends service type formatting with an option to render structured types as their generated
 * interfaces, using the Gravity formatter and the shared package map.
 */
package fiber.gen.as.gravity;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.gen.as.wrapper.ASServiceGenTypeHelper;

import java.util.Map;

public class GravityASServiceGenTypeHelper extends ASServiceGenTypeHelper
{
    public GravityASServiceGenTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType) {
        super(model, buildContext, packageMap, contextType);
        
        // Replaces the formatter with the Gravity one, passing this helper as the import manager
        // so interface names are imported through it.
        typeFormatter = new GravityASServiceGenTypeFormatter(this, model, buildContext, contextType, packageMap);
    }

    public String format(Type type, boolean useInterface) {
        // Only structured types are switched to interface names; other types, or useInterface
        // false, fall back to the ordinary formatting.
        if (useInterface && type.isStructuredType()) {
            return ((GravityASServiceGenTypeFormatter)typeFormatter).visitStructuredTypeInterface((StructuredType)type);    
        } else {
            return format(type);
        }
    }

    public String format(Type type, String opaqueClarification, boolean useInterface) {
        // useInterface is not applied when a clarification is given
        return format(type, opaqueClarification);
    }

    public String format(Type type, Map<String, String> opaqueClarification, boolean useInterface) {
        // useInterface is not applied when a clarification is given
        return format(type, opaqueClarification);
    }
}
