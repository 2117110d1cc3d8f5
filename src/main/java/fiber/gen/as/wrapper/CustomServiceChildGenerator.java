/*
 * Configures the custom-service subclass file: the ASCustomServiceChild.ftl template, a filename
 * of the capitalized service name plus ".as", and overwrite turned off.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.util.StringUtils;

import java.util.Map;

public class CustomServiceChildGenerator extends ASServiceGenerator
{
    protected static final String CUSTOM_SERVICE_CHILD_TEMPLATE = "ASCustomServiceChild.ftl";

    private String className;

    public CustomServiceChildGenerator(Model model, Service service, Map<String, String> packageMap,
            BuildContext buildContext)
    {
        super(model, service, packageMap, buildContext);
        setTemplateName(CUSTOM_SERVICE_CHILD_TEMPLATE);

        // Example: service "orders" gives className "Orders" and filename "Orders.as"; with a null
        // service no filename is set.
        if (service != null) {
            className = StringUtils.capitalize(service.getName());
            setFilename(className + ".as");
        }

        setOverwrite(false);
    }

}
