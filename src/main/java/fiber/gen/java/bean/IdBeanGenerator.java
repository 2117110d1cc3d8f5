/*
 * Sets up a JavaClassGenerator that renders an entity's id class from the id-bean template, naming
 * the output file after the entity's id class name.
 */
package fiber.gen.java.bean;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.gen.java.JavaClassGenerator;

import java.util.Map;

public class IdBeanGenerator extends JavaClassGenerator {
	
	/**
	 * Template used to generate id bean class
	 */
	public static final String ID_BEAN_CLASS_TEMPLATE = "JavaIdBean.ftl";

	public IdBeanGenerator(Model model, Entity entity, Map<String, String> packageMap, BuildContext buildContext) {
		super(model, entity, packageMap, buildContext);
		setTemplateName(ID_BEAN_CLASS_TEMPLATE);
		if (entity != null) {
			// With a null entity the filename stays unset, while the template name is still set.
			setFilename(this.javaGenerationUtils.getIdClassName(entity) + ".java");
		}
	}
}
