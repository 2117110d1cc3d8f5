package fiber.gen.java.bean.view;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.view.View;
import fiber.gen.java.JavaCommonClassGenerator;

import java.util.Map;

/**
 * Generator for a view subclass java file
 */
public class ViewChildBeanGenerator extends JavaCommonClassGenerator
{
    /** template for view subclass  */    
    public static final String CHILD_BEAN_CLASS_TEMPLATE = "JavaViewBeanChild.ftl";
    
    /**
     * constructor for a view subclass java file generator
     * 
     * @param model the parent model
     * @param view the view for which the subclass java file is to be generated
     * @param packageMap the package map used for the generation
     * @param buildContext a generation context (used to find templates)
     */
    public ViewChildBeanGenerator(Model model, View view, Map<String, String> packageMap, BuildContext buildContext)
    {
        super(model, view, packageMap, buildContext);
        setTemplateName(CHILD_BEAN_CLASS_TEMPLATE);
        // A null view is accepted; the filename is then left as the base generator set it and only
        // the template is configured.
        if (view != null) {
            // The subclass file takes the view name unchanged, so a view named "Order" produces
            // "Order.java".
            setFilename(view.getName() + ".java");
        }
    }

}
