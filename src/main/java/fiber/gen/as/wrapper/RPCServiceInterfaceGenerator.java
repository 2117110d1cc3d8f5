package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.util.StringUtils;

import java.util.Map;

/**
 * Generates RPC service interfaces
 */
public class RPCServiceInterfaceGenerator extends ASServiceGenerator {

	protected final static String RPC_SERVICE_INTERFACE_TEMPLATE = "ASRPCServiceInterface.ftl";
	private String className;

	public RPCServiceInterfaceGenerator(Model model, Service service,
			Map<String, String> packageMap, BuildContext buildContext) {
		super(model, service, packageMap, buildContext);
		setTemplateName(RPC_SERVICE_INTERFACE_TEMPLATE);
		if (service != null) {
			// Prefix "I" plus the capitalized name, e.g. service "orders" gives IOrders.as.
			className = "I" + StringUtils.capitalize(service.getName());
			setFilename(className + ".as");
		}
	}

	@Override
	protected String getPackagePrefix(Map<String, String> packageMap) {
		// The lookup key uses the service name as given, not capitalized, e.g. "Iorders" for
		// service "orders", so the package map must hold that exact key.
		String packageName = packageMap.get("I" + service.getName());
		// Package dots become path separators, e.g. "a.b.c" gives "a/b/c".
		return StringUtils.replaceChars(packageName, '.', '/');
	}
}
