package fiber.gen.java;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;

import java.util.Map;

/**
 * Generates one Java source file for an entity; see JavaCommonClassGenerator.
 */
public class JavaClassGenerator extends JavaCommonClassGenerator {

    /** The entity being generated, also held as the type. */
    protected Entity entity;

    /**
     * Any argument may be null, e.g. when the generator is built only to read its template name.
     */
    public JavaClassGenerator(Model model, Entity entity, Map<String, String> packageMap, BuildContext buildContext) {
        super(model, entity, packageMap, buildContext);
        this.entity = entity;
    }
}
