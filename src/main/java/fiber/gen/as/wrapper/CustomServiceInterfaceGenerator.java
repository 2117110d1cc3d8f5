/*
 * Configures the custom-service interface file, named "I" plus the capitalized service name with
 * an ".as" extension, and places it in the package recorded for that interface.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.util.StringUtils;

import java.util.Map;

public class CustomServiceInterfaceGenerator extends ASServiceGenerator
{
    protected static final String CUSTOM_SERVICE_INTERFACE_TEMPLATE = "ASCustomServiceInterface.ftl";

    private String className;

    public CustomServiceInterfaceGenerator(Model model, Service service, Map<String, String> packageMap,
            BuildContext buildContext)
    {
        super(model, service, packageMap, buildContext);
        setTemplateName(CUSTOM_SERVICE_INTERFACE_TEMPLATE);

        if (service != null) {
            // Example: service "orders" gives className "IOrders" and filename "IOrders.as".
            className = "I" + StringUtils.capitalize(service.getName());
            setFilename(className + ".as");
        }
    }

    @Override
    protected String getPackagePrefix(Map<String, String> packageMap) {
        // The key uses the raw service name, not the capitalized one, so service "orders" is
        // looked up as "Iorders".
        String packageName = packageMap.get("I" + service.getName());

        // Turns a dotted package into a directory path, for example "com.example.svc" becomes
        // "com/example/svc".
        return StringUtils.replaceChars(packageName, '.', '/');
    }
}
