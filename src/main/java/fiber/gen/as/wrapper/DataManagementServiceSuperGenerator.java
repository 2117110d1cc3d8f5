/*
 * Configures the data management base class file for a structured type, named "_Super_" plus the
 * type name plus "Service", and adds the same template variables as the interface generator. Its
 * package is looked up under the same class name it writes.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Filter;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;

import java.util.Map;

/**
 * Generate a implicit data management service base class
 */
public class DataManagementServiceSuperGenerator extends ASEntityServiceGenerator
{
    protected static final String WRAPPER_IMPLICIT_SUPER_TEMPLATE = "ASDataManagementServiceSuper.ftl";

    private String className;

    public DataManagementServiceSuperGenerator(Model model, StructuredType type, Map<String, String> packageMap,
            BuildContext buildContext)
    {
        super(model, type, packageMap, buildContext);
        setTemplateName(WRAPPER_IMPLICIT_SUPER_TEMPLATE);

        if (type != null) {
            // Example: type "Product" gives className "_Super_ProductService" and filename
            // "_Super_ProductService.as".
            className = "_Super_" + type.getName() + "Service";
            setFilename(className + ".as");
        }
    }

    @Override
    protected void setupHelpers() {
        // The inherited helpers are set up first, then the variables below are added for the
        // template.
        super.setupHelpers();

        // The annotation item is passed through unchanged and is only added when a type is
        // present.
        if (type != null)
            addContextVariable("customDestinationFlag",
                    type.getAnnotationItem("ServerProperties",
                            "CustomDestinationFlag"));

        // Gives the template the DECLARED filter kind constant to compare against.
        addContextVariable("declaredFilterKind", Filter.Kind.DECLARED);

        // Looked up by a fully qualified annotation class name; when no model is set no validator
        // variable is added.
        if (model != null)
            addContextVariable("clientValidator",
                    model.getAnnotationValidator("fiber.tools.annotations.ClientSideValidator"));

    }

    @Override
    protected String getPackagePrefix(Map<String, String> packageMap)
    {
        // Uses the full className as the key, so type "Product" is looked up as
        // "_Super_ProductService".
        String packageName = packageMap.get(className);
        // Dots become slashes, so "com.example" yields the directory prefix "com/example".
        return StringUtils.replaceChars(packageName, '.', '/');
    }
}
