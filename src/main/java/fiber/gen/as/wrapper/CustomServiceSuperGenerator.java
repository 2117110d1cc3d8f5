/*
 * Configures the custom-service base class file, named "_Super_" plus the capitalized service name
 * with an ".as" extension, and places it in the package recorded for that base class.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.util.StringUtils;

import java.util.Map;

public class CustomServiceSuperGenerator extends ASServiceGenerator
{
    protected static final String CUSTOM_SERVICE_SUPER_TEMPLATE = "ASCustomServiceSuper.ftl";

    private String className;

    public CustomServiceSuperGenerator(Model model, Service service, Map<String, String> packageMap,
            BuildContext buildContext)
    {
        super(model, service, packageMap, buildContext);
        setTemplateName(CUSTOM_SERVICE_SUPER_TEMPLATE);

        if (service != null) {
            // Example: service "orders" gives className "_Super_Orders" and filename
            // "_Super_Orders.as".
            className = "_Super_" + StringUtils.capitalize(service.getName());
            setFilename(className + ".as");
        }
    }

    @Override
    protected String getPackagePrefix(Map<String, String> packageMap) {
        // Uses the raw service name as the key, so service "orders" is looked up as
        // "_Super_orders", while the file itself is named with the capitalized form.
        String packageName
                = packageMap.get("_Super_" + service.getName());
        return StringUtils.replaceChars(packageName, '.', '/');
    }
}
