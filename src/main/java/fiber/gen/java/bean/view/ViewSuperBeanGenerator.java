package fiber.gen.java.bean.view;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.view.View;
import fiber.gen.java.JavaCommonClassGenerator;

import java.util.Map;

/**
 * Generator for a view superclass java file
 */
public class ViewSuperBeanGenerator extends JavaCommonClassGenerator
{
    /** template for a view superclass */    
    public static final String SUPER_BEAN_CLASS_TEMPLATE = "JavaViewBeanSuper.ftl";
    
    /**
     * constructor for view superclass generator
     * 
     * @param model the parent model 
     * @param view the view for which a superclass will be generated
     * @param packageMap the package map to be used
     * @param buildContext a generation context (used to find templates)
     */
    public ViewSuperBeanGenerator(Model model, View view, Map<String, String> packageMap, BuildContext buildContext)
    {
        super(model, view, packageMap, buildContext);
        setTemplateName(SUPER_BEAN_CLASS_TEMPLATE);
        // A null view leaves the filename unset, as in the subclass generator.
        if (view != null) {
            // The superclass filename comes from formatSuperName, which keeps it apart from the
            // subclass file that uses the bare view name.
            setFilename(javaGenerationUtils.formatSuperName(view.getName()) + ".java");
        }
    }
}
