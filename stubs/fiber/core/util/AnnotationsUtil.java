// Stand-in for the absent fiber.core model library: null-safe annotation lookups.
package fiber.core.util;

import fiber.core.api.Annotations;
import fiber.core.api.Definition;
import fiber.core.api.Model;

public final class AnnotationsUtil {
    private AnnotationsUtil() {
    }

    public static String getAnnotation(Annotations annotations, String group, String item) {
        return annotations == null ? null : annotations.getAnnotationItem(group, item);
    }

    // The definition's item if it has one, else the model's item, else null.
    public static String getAnnotationFromDefinitionOrModel(Model model, Definition definition, String group,
            String item) {
        String value = getAnnotation(definition, group, item);
        return value != null ? value : getAnnotation(model, group, item);
    }
}
