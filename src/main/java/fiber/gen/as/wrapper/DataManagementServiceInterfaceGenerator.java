/*
 * Configures the data management interface file for a structured type, named "I" plus the type
 * name plus "Service", and adds template variables for the custom destination flag, the declared
 * filter kind and the client-side validator. Its package is looked up under the same class name it
 * writes.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Filter;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;

import java.util.Map;

/**
 * Generate a implicit data management service interface
 */
public class DataManagementServiceInterfaceGenerator extends ASEntityServiceGenerator
{
    protected static final String WRAPPER_IMPLICIT_INTERFACE_TEMPLATE = "ASDataManagementServiceInterface.ftl";

    private String className;

    public DataManagementServiceInterfaceGenerator(Model model, StructuredType type, Map<String, String> packageMap,
            BuildContext buildContext)
    {
        super(model, type, packageMap, buildContext);
        setTemplateName(WRAPPER_IMPLICIT_INTERFACE_TEMPLATE);

        if (type != null) {
            // Example: type "Product" gives className "IProductService" and filename
            // "IProductService.as"; the type name is used as given, without capitalizing.
            className = "I" + type.getName() + "Service";
            setFilename(className + ".as");
        }
    }

    @Override
    protected void setupHelpers() {
        // The inherited helpers are set up first, so the variables below are added after them.
        super.setupHelpers();

        if (type != null) {
           // Passes the raw annotation item to the template; it is not converted to a boolean
           // here.
           addContextVariable("customDestinationFlag",
                    type.getAnnotationItem("ServerProperties",
                            "CustomDestinationFlag"));
        }

        // Makes the DECLARED filter kind constant available to the template for comparisons.
        addContextVariable("declaredFilterKind", Filter.Kind.DECLARED);

        // The validator is looked up by a fully qualified annotation class name and is skipped
        // entirely when no model is set.
        if (model != null)
            addContextVariable("clientValidator",
                    model.getAnnotationValidator("fiber.tools.annotations.ClientSideValidator"));

    }

    @Override
    protected String getPackagePrefix(Map<String, String> packageMap)
    {
        // Unlike the custom generators, the key is the full className, so type "Product" is looked
        // up as "IProductService".
        String packageName = packageMap.get(className);
        // Dotted package names become directory paths, for example "com.example" becomes
        // "com/example".
        return StringUtils.replaceChars(packageName, '.', '/');
    }
}
