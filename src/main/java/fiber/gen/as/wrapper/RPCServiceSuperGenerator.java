/*
 * Sets up generation of one service's super class from the super template. The output is named
 * _Super_ plus the capitalized service name with .as. The package prefix is looked up under a
 * _Super_ key in the package map.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.util.StringUtils;

import java.util.Map;

/**
 * Generates RPC service wrapper super classes
 */
public class RPCServiceSuperGenerator extends ASServiceGenerator {

	protected final static String RPC_SERVICE_SUPER_TEMPLATE = "ASRPCServiceSuper.ftl";
	private String className;

	public RPCServiceSuperGenerator(Model model, Service service,
			Map<String, String> packageMap, BuildContext buildContext) {
		super(model, service, packageMap, buildContext);
		setTemplateName(RPC_SERVICE_SUPER_TEMPLATE);
		if (service != null) {
			// The _Super_ prefix must stay in step with the key built in getPackagePrefix, or the
			// package lookup misses.
			className = "_Super_" + StringUtils.capitalize(service.getName());
			setFilename(className + ".as");
		}
	}

	@Override
	protected String getPackagePrefix(Map<String, String> packageMap) {
		// The uncapitalized service name forms the key here, and the package name found has its
		// dots replaced by slashes to give a path.
		String packageName = packageMap.get("_Super_" + service.getName());
		return StringUtils.replaceChars(packageName, '.', '/');
	}
}
