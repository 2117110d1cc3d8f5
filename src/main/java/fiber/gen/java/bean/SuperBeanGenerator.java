/*
 * Sets up a JavaClassGenerator that renders an entity's super bean class from its template, naming
 * the file with the formatted super name plus ".java".
 */
package fiber.gen.java.bean;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.gen.java.JavaClassGenerator;

import java.util.Map;

public class SuperBeanGenerator extends JavaClassGenerator{

	/**
	 * Template used to generate super entity bean skeleton
	 */
	public static final String SUPER_BEAN_CLASS_TEMPLATE = "JavaEntityBeanSuper.ftl";

	public SuperBeanGenerator(Model model, Entity entity, Map<String, String> packageMap, BuildContext buildContext) {
		super(model, entity, packageMap, buildContext);
		setTemplateName(SUPER_BEAN_CLASS_TEMPLATE);
		if (entity != null) {
			// No filename is set for a null entity. JavaBeanGenerator runs this generator first
			// and stops before the child bean if it fails.
			setFilename(this.javaGenerationUtils.formatSuperName(entity.getName()) + ".java");
		}
	}

}
