package fiber.gen.java.bean;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.gen.java.JavaClassGenerator;

import java.util.Map;

/**
 * Represents the BeanInfo class for a fiber entity
 */
public class BeanInfoGenerator extends JavaClassGenerator {

	/**
	 * Template used to generate bean info class
	 */
	public static final String BEAN_INFO_CLASS_TEMPLATE = "JavaBeanInfo.ftl";

	/**
	 * Writes "<entity name>BeanInfo.java". A null entity is accepted so the template name can be
	 * read without an entity; then no filename is set.
	 */
	public BeanInfoGenerator(Model model, Entity entity, Map<String, String> packageMap, BuildContext buildContext) {
		super(model, entity, packageMap, buildContext);
		setTemplateName(BEAN_INFO_CLASS_TEMPLATE);
		if (entity != null) {
			setFilename(entity.getName() + "BeanInfo.java");
		}
	}

}
