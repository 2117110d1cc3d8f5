/*
 * Sets up generation of one service's child wrapper from the child template, naming the output
 * after the capitalized service name plus .as. Overwrite is turned off, unlike the interface and
 * super generators.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.util.StringUtils;

import java.util.Map;

/**
 * Generates RPC service wrappers
 */
public class RPCServiceChildGenerator extends ASServiceGenerator {

	protected final static String RPC_SERVICE_CHILD_TEMPLATE = "ASRPCServiceChild.ftl";
	private String className;

	public RPCServiceChildGenerator(Model model, Service service,
			Map<String, String> packageMap, BuildContext buildContext) {
		super(model, service, packageMap, buildContext);
		setTemplateName(RPC_SERVICE_CHILD_TEMPLATE);
		// With a null service the template is still set, but no class name or file name is
		// assigned.
		if (service != null) {
			className = StringUtils.capitalize(service.getName());
			setFilename(className + ".as");
		}
		setOverwrite(false);
	}

}
