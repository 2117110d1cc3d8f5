/*
 * Configures an ActionScript class generator that renders the Spark_AlertSkin template into
 * AlertSkin.as, beside the Alert class in the support subfolder of the model-driven-form package
 * path. FiberFormGenerationUtils is exposed to the template as util.
 */
package fiber.gen.as.form;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASClassGenerator;
import fiber.gen.as.utils.FiberFormGenerationUtils;
import fiber.gen.util.GenerationUtils;

import java.util.Map;

public class SparkAlertSkinGenerator extends ASClassGenerator
{
    public static final String MODEL_FORM_TEMPLATE_FILE = "Spark_AlertSkin.ftl";

    public SparkAlertSkinGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext)
    {
        super(model, type, packageMap, buildContext);

        setTemplateName(MODEL_FORM_TEMPLATE_FILE);
        // The name is fixed, not taken from the type, so types sharing a form package share one
        // AlertSkin.as.
        setFilename("AlertSkin.as");
        asGenerationUtils = new FiberFormGenerationUtils();
        this.addContextVariable("util", asGenerationUtils);
        // Overwrite is off, as it is for the Alert and child form generators.
        setOverwrite(false);
    }


    @Override
    protected String getPackagePrefix(Map<String, String> packageMap)
    {
        String packagePrefix = GenerationUtils.getMDFPackageName(packageMap, model, type);
        // Same path rule as the Alert generator: a.b.forms gives a/b/forms/support.
        return StringUtils.replaceChars(packagePrefix, '.', '/')+"/support";
    }

}
