package fiber.gen.as.form;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASClassGenerator;
import fiber.gen.util.GenerationUtils;

import java.util.Map;

/**
 * Generate the model driven form for an entity.
 *
 */
public class ModelDrivenFormGenerator extends ASClassGenerator {

    /**
     * The template name for this generator.
     */
    public static final String MODEL_FORM_TEMPLATE_FILE = "ASModelDrivenForm.ftl";

    // The file ending for an ActionScript form component
    protected final static String ASFORMCOMPONENT_ENDING = "Form.mxml";

    /**
     * Constructor for the ModelDrivenFormGenerator.
     *
     * @param model The UML Model.
     * @param entity The entity representing a UML class.
     * @param packageMap The package to namespace collection whose entries consist of bean name user defined pairs
     * @param buildContext  The build context
     */
    public ModelDrivenFormGenerator(Model model, Entity entity, Map<String, String> packageMap, BuildContext buildContext) {
        super(model, entity, packageMap, buildContext);

        setTemplateName(MODEL_FORM_TEMPLATE_FILE);

        // With a null entity no filename is set here, so whatever the superclass holds is kept.
        if (entity != null) {
            // The entity name plus the form ending, e.g. "Customer" gives "CustomerForm.mxml".
            setFilename(entity.getName() + ASFORMCOMPONENT_ENDING);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getPackagePrefix(Map<String, String> packageMap) {
        String packagePrefix = GenerationUtils.getMDFPackageName(packageMap, model, type);

        // Turns the dotted package name into a path, e.g. "app.ui.forms" becomes "app/ui/forms".
        return StringUtils.replaceChars(packagePrefix, '.', '/');
    }

}
