/*
 * Sets up a service file generator to render the custom-service template into a JavaScript file
 * named after the service, and turns overwriting off. The filename is recomputed whenever the
 * prefix flag changes, and the package prefix is looked up under the service's "_Super_" key.
 */
package fiber.gen.html5.service;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.util.StringUtils;
import fiber.gen.html5.HTML5ServiceFileGenerator;

import java.util.Map;

public class HTML5CustomServiceGenerator extends HTML5ServiceFileGenerator {

    protected static final String CUSTOM_SERVICE_SUPER_TEMPLATE = "JSCustomService.ftl";
    private String className;

    public HTML5CustomServiceGenerator(Model model, Service service, Map<String, String> packageMap, BuildContext buildContext) {
        super(model, service, packageMap, buildContext);
        setTemplateName(CUSTOM_SERVICE_SUPER_TEMPLATE);
        if (service != null) {
            setupClassName();
        }
        // An existing output file is kept rather than replaced.
        setOverwrite(false);
    }
    
    private void setupClassName() {
        className = StringUtils.capitalize(service.getName());
        if (useFileNamePrefix) {
            // Example: service "orders" gives "Orders.js", or "_Super_Orders.js" when the prefix
            // flag is on.
            className = "_Super_" + className;
        }
        setFilename(className + ".js");
    }
    
    @Override
    public void setUseFileNamePrefix(boolean usePrefix) {
        super.setUseFileNamePrefix(usePrefix);
        // The filename depends on the flag, so it is rebuilt here. This relies on service being
        // non-null.
        setupClassName();
    }
    
    @Override
    protected String getPackagePrefix(Map<String, String> packageMap) {
        // The "_Super_" key is used whatever the flag is, and the dotted package becomes a path,
        // e.g. "a.b.c" becomes "a/b/c".
        String packageName = packageMap.get("_Super_" + service.getName());
        return StringUtils.replaceChars(packageName, '.', '/');
    }
}
