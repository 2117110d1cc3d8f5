package fiber.gen.java.bean;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.gen.java.JavaClassGenerator;

import java.util.Map;

/**
 * Represents the public bean for a fiber entity
 * 
 */
public class ChildBeanGenerator extends JavaClassGenerator {

	/**
	 * Template used to generate child entity bean skeleton
	 */
	public static final String CHILD_BEAN_CLASS_TEMPLATE = "JavaEntityBeanChild.ftl";

	/**
	 * Writes "<entity name>.java" with overwrite off, unlike the super bean generator. A null
	 * entity leaves no filename set.
	 */
	public ChildBeanGenerator(Model model, Entity entity, Map<String, String> packageMap, BuildContext buildContext) {
		super(model, entity, packageMap, buildContext);
		setTemplateName(CHILD_BEAN_CLASS_TEMPLATE);
		if (entity != null) {
			setFilename(entity.getName() + ".java");
		}
		setOverwrite(false);
	}

}
