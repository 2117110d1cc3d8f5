/*
 * Sets up a service file generator to render the RPC-service template into a JavaScript file named
 * after the service, with the "_Super_" prefix on by default. The filename is rebuilt whenever the
 * prefix flag changes, and the package prefix comes from the service's "_Super_" entry in the
 * package map.
 */
package fiber.gen.html5.service;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.util.StringUtils;
import fiber.gen.html5.HTML5ServiceFileGenerator;

import java.util.Map;

public class HTML5RPCServiceGenerator extends HTML5ServiceFileGenerator {
    protected static final String RPC_SERVICE_SUPER_TEMPLATE = "JSRPCService.ftl";
    private String className;
    
    public HTML5RPCServiceGenerator(Model model, Service service, Map<String, String> packageMap, BuildContext buildContext) {
        super(model, service, packageMap, buildContext);
        setTemplateName(RPC_SERVICE_SUPER_TEMPLATE);
        // The flag is set before naming, so a new generator for service "orders" starts with
        // "_Super_Orders.js".
        useFileNamePrefix = true;
        if (service != null) {
            setupClassName();
        }
    }
    
    private void setupClassName() {
        className = StringUtils.capitalize(service.getName());
        if (useFileNamePrefix) {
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
        String packageName = packageMap.get("_Super_" + service.getName());
        // Turns the dotted package into a path, e.g. "a.b.c" becomes "a/b/c".
        return StringUtils.replaceChars(packageName, '.', '/');
    }
}
