/*
 * Configures an ActionScript class generator that renders the ASModelDrivenFormChild template into
 * a file named after the structured type plus Form.mxml, placed under the model-driven-form
 * package path. FiberFormGenerationUtils is exposed to the template as util.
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

public class ChildMDFGenerator extends ASClassGenerator
{
    public static final String MODEL_FORM_TEMPLATE_FILE = "ASModelDrivenFormChild.ftl";
    
    /** post-fix used for ActionScript Form components */
    protected static final String ASFORMCOMPONENT_ENDING = "Form.mxml";


    public ChildMDFGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext)
    {
        super(model, type, packageMap, buildContext);

        setTemplateName(MODEL_FORM_TEMPLATE_FILE);
        
        // Without a type, no filename is set here.
        if (type != null)
        {
            setFilename(type.getName() + ASFORMCOMPONENT_ENDING);
        }

        asGenerationUtils = new FiberFormGenerationUtils();
        this.addContextVariable("util", asGenerationUtils);
        // Overwrite is switched off for this file, unlike the _Super form generator, which leaves
        // that setting alone.
        setOverwrite(false);
    }


    @Override
    protected String getPackagePrefix(Map<String, String> packageMap)
    {
        String packagePrefix = GenerationUtils.getMDFPackageName(packageMap, model, type);
        // Turns the dotted package into a slash path, e.g. a.b.forms becomes a/b/forms.
        return StringUtils.replaceChars(packagePrefix, '.', '/');
    }
}
