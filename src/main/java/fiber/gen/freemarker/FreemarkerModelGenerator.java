package fiber.gen.freemarker;

import fiber.core.api.BuildContext;
import fiber.gen.api.ModelGenerator;

/**
 * FreeMarker generator for an artifact of the whole model (available to the template as "model").
 */
public abstract class FreemarkerModelGenerator extends FreemarkerGenerator implements ModelGenerator {

    /**
     * @param buildContext the build context, or null for a new BuildContextImpl
     */
    public FreemarkerModelGenerator(BuildContext buildContext) {
        super(buildContext);
    }
}
