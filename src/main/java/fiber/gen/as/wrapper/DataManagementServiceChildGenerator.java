/*
 * Configures the data management subclass file for a structured type, using the
 * ASDataManagementServiceChild.ftl template, a filename of the type name plus "Service.as", and
 * overwrite turned off.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;

import java.util.Map;

/**
 * Generate a implicit data management service class
 */
public class DataManagementServiceChildGenerator extends ASEntityServiceGenerator
{
    protected static final String WRAPPER_IMPLICIT_CHILD_TEMPLATE = "ASDataManagementServiceChild.ftl";

    private String className;

    public DataManagementServiceChildGenerator(Model model, StructuredType type, Map<String, String> packageMap,
            BuildContext buildContext)
    {
        super(model, type, packageMap, buildContext);
        setTemplateName(WRAPPER_IMPLICIT_CHILD_TEMPLATE);

        // Example: type "Product" gives className "ProductService" and filename
        // "ProductService.as"; with a null type no filename is set.
        if (type != null) {
            className = type.getName() + "Service";
            setFilename(className + ".as");
        }

        setOverwrite(false);
    }
}
