package fiber.gen.freemarker;

import fiber.core.api.BuildContext;
import fiber.core.api.type.StructuredType;
import fiber.gen.api.StructuredTypeGenerator;

import java.util.Map;

/**
 * FreeMarker generator for one structured type (entity or view), passed to the template as "type".
 */
public abstract class FreemarkerStructuredTypeGenerator extends FreemarkerGenerator implements StructuredTypeGenerator {

    /** The type being generated. */
    protected StructuredType type;

    /**
     * @param buildContext the build context, or null for a new BuildContextImpl
     */
    public FreemarkerStructuredTypeGenerator(BuildContext buildContext) {
        super(buildContext);
    }

    /**
     * Only assigns the type; no check is made against the model.
     */
    public void setStructuredType(StructuredType type) {
        this.type = type;
    }

    @Override
    protected void populateDataModel(Map<String, Object> data) {
        super.populateDataModel(data);
        data.put("type", type);
    }
}
