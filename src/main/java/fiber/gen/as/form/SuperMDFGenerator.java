/*
 * Configures the generator for the base model-driven form. It renders the ASModelDrivenFormSuper
 * template into a file named _Super, then the type name, then Form.mxml, placed under the form
 * package path.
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

public class SuperMDFGenerator extends ASClassGenerator
{
    public static final String MODEL_FORM_TEMPLATE_FILE = "ASModelDrivenFormSuper.ftl";
    
    /** post-fix used for ActionScript Form components */
    protected static final String ASFORMCOMPONENT_ENDING = "Form.mxml";
    
    /** pre-fix used for ActionScript Form components */
    protected static final String ASFORMCOMPONENT_PREFIX = "_Super";
    

    public SuperMDFGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext)
    {
        super(model, type, packageMap, buildContext);

        setTemplateName(MODEL_FORM_TEMPLATE_FILE);
        if (type != null)
        {
            // For example, type Customer gives _SuperCustomerForm.mxml. Without a type, no
            // filename is set.
            setFilename(ASFORMCOMPONENT_PREFIX + type.getName() + ASFORMCOMPONENT_ENDING);
        }
        // Unlike the child and Spark alert generators, this one never calls setOverwrite(false).
        asGenerationUtils = new FiberFormGenerationUtils();
        this.addContextVariable("util", asGenerationUtils);
    }


    @Override
    protected String getPackagePrefix(Map<String, String> packageMap)
    {
        String packagePrefix = GenerationUtils.getMDFPackageName(packageMap, model, type);
        // Turns the dotted package into a slash path, the same path the child form uses.
        return StringUtils.replaceChars(packagePrefix, '.', '/');
    }
}
