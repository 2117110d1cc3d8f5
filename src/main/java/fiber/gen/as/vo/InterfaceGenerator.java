/*
 * Configures a class generator for the value-object interface, named by prefixing "I" to the type
 * name, and resolves its package directory from the package map by that interface name.
 */
package fiber.gen.as.vo;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASClassGenerator;

import java.util.Map;

public class InterfaceGenerator extends ASClassGenerator {

    public static final String VO_INTERFACE_TEMPLATE_FILE = "ASValueObjectInterface.ftl";

    private String className;

    public InterfaceGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext) {
        super(model, type, packageMap, buildContext);

        setTemplateName(VO_INTERFACE_TEMPLATE_FILE);

        if (type != null) {
            // For a type named "Order" the class name is "IOrder" and the file is "IOrder.as";
            // with a null type, neither is set.
            className = "I" + type.getName();
            setFilename(className + ".as");
        }
    }

    /**
     * Looks up the package by the interface class name rather than the type name, then turns dots
     * into slashes, so "com.example.vo" becomes "com/example/vo".
     */
    protected String getPackagePrefix(Map<String, String> packageMap) {
        String packageName = packageMap.get(className);

        return StringUtils.replaceChars(packageName, '.', '/');
    }

}
