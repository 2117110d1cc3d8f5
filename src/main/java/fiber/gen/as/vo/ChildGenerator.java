/*
 * Configures a class generator for the child value-object class: it uses the child template, names
 * the file after the type itself (type "Order" gives "Order.as"), and turns overwrite off.
 */
package fiber.gen.as.vo;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.gen.as.ASClassGenerator;

import java.util.Map;

public class ChildGenerator extends ASClassGenerator {

    public static final String VO_SUB_TEMPLATE_FILE = "ASValueObjectChild.ftl";

    private String className;

    public ChildGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext) {
        super(model, type, packageMap, buildContext);

        setTemplateName(VO_SUB_TEMPLATE_FILE);

        if (type != null) {
            className = type.getName();
            setFilename(className + ".as");
        }
        // Among the generators in this package, only this one sets overwrite; the others leave it
        // as inherited.
        setOverwrite(false);
    }

}
