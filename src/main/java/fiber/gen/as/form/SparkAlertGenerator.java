/*
 * Configures an ActionScript class generator that renders the Spark_Alert template into Alert.as,
 * in a support subfolder under the model-driven-form package path. FiberFormGenerationUtils is
 * exposed to the template as util, and overwrite is switched off.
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

public class SparkAlertGenerator extends ASClassGenerator
{
    public static final String MODEL_FORM_TEMPLATE_FILE = "Spark_Alert.ftl";

    public SparkAlertGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext)
    {
        super(model, type, packageMap, buildContext);

        setTemplateName(MODEL_FORM_TEMPLATE_FILE);
        // The file name is fixed rather than taken from the type, so form types that resolve to
        // the same package all target one Alert.as.
        setFilename("Alert.as");
        asGenerationUtils = new FiberFormGenerationUtils();
        this.addContextVariable("util", asGenerationUtils);
        setOverwrite(false);
    }


    @Override
    protected String getPackagePrefix(Map<String, String> packageMap)
    {
        String packagePrefix = GenerationUtils.getMDFPackageName(packageMap, model, type);
        // Appends the support subfolder, e.g. a.b.forms becomes a/b/forms/support.
        return StringUtils.replaceChars(packagePrefix, '.', '/')+"/support";
    }

}
