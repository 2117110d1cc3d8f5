/*
 * Sets up a JavaClassGenerator that renders one entity's assembler class from the skeleton
 * template. It also picks the directory that class is written under, using the package map first
 * and the model name as a last resort.
 */
package fiber.gen.java.assembler;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.util.StringUtils;
import fiber.gen.java.JavaClassGenerator;

import java.util.Map;

public class JavaAssemblerSkeletonGenerator extends JavaClassGenerator {

	/**
	 * Template used to generate assembler class
	 */
	public static final String SKELETON_ASSEMBLER_CLASS_TEMPLATE = "JavaAssemblerSkeleton.ftl";

	public JavaAssemblerSkeletonGenerator(Model model, Entity entity,
			Map<String, String> packageMap, BuildContext buildContext) {
		super(model, entity, packageMap, buildContext);
		setTemplateName(SKELETON_ASSEMBLER_CLASS_TEMPLATE);
		if (entity != null) {
			setFilename(this.javaGenerationUtils.formatAssemblerName(entity.getName()) + ".java");
		}
		// Overwriting is switched off for this output; the bean-info, id and super-bean generators
		// below leave that setting untouched.
		setOverwrite(false);
	}

	@Override
	protected String getPackagePath() {
		// Lookup order is an "<entity>__Assembler" key, then the entity's own key, then the model
		// name, with dots turned into slashes: a mapped "a.b.asm" becomes "a/b/asm". This needs a
		// non-null entity even though the constructor accepts null.
		String assemblerPackage = this.packageMap.get(this.entity.getName() + "__Assembler");
		String entitySpecificPackage = this.packageMap.get(this.entity.getName());
		String packagePrefix;

		if (assemblerPackage != null) {
			packagePrefix = StringUtils.replaceChars(assemblerPackage, '.', '/');
		} else if (entitySpecificPackage != null) { // default to bean packages if applicable
			packagePrefix = StringUtils.replaceChars(entitySpecificPackage, '.', '/');
		} else { // default to model's package
			packagePrefix = StringUtils.replaceChars(this.model.getName(), '.', '/');
		}

		return packagePrefix;
	}
}
