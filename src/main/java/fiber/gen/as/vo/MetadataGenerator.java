/*
 * Configures a class generator for the entity-metadata class, taking its name from the type name
 * and keeping the inherited package-prefix lookup.
 */
package fiber.gen.as.vo;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASClassGenerator;

import java.util.Map;

public class MetadataGenerator extends ASClassGenerator {

    public static final String VO_METADATA_TEMPLATE_FILE = "ASValueObjectMetadata.ftl";

    private String className;

    public MetadataGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext) {
        super(model, type, packageMap, buildContext);

        setTemplateName(VO_METADATA_TEMPLATE_FILE);

        if (type != null) {
            // The type name is capitalized and wrapped, so type "Order" gives
            // "_OrderEntityMetadata" and the file "_OrderEntityMetadata.as".
            className = "_" + StringUtils.capitalize(type.getName()) + "EntityMetadata";
            setFilename(className + ".as");
        }
    }

}
