/*
 * Configures a class generator for the base value-object class, named "_Super_" plus the type
 * name, and resolves its package directory from the package map by that class name.
 */
package fiber.gen.as.vo;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASClassGenerator;

import java.util.Map;

public class SuperGenerator extends ASClassGenerator {

    public static final String VO_SUPER_TEMPLATE_FILE = "ASValueObjectSuper.ftl";

    private String className;

    public SuperGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext) {
        super(model, type, packageMap, buildContext);

        setTemplateName(VO_SUPER_TEMPLATE_FILE);

        if (type != null) {
            // For type "Order" the class is "_Super_Order" and the file "_Super_Order.as"; with a
            // null type, neither is set.
            className = "_Super_" + type.getName();
            setFilename(className + ".as");
        }
    }

    /**
     * The key is the generated class name, so the package map needs an entry such as
     * "_Super_Order"; dots in the package become slashes for the directory path.
     */
    protected String getPackagePrefix(Map<String, String> packageMap) {
        String packageName = packageMap.get(className);

        return StringUtils.replaceChars(packageName, '.', '/');
    }

}
