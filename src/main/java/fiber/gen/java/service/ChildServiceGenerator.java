package fiber.gen.java.service;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.gen.java.JavaServiceClassGenerator;
import fiber.gen.util.GenerationUtils;

import java.util.Map;

/**
 * template handler for generating a Fiber service java file.  This class generates
 * a "subclass" of a service.
 */
public class ChildServiceGenerator extends JavaServiceClassGenerator
{
    /** constant for the Fiber service java file template */
    public static final String CHILD_SERVICE_CLASS_TEMPLATE = "JavaServiceChild.ftl";
    
    /** constant for the Managed Remoting Fiber service java file template */
    public static final String MR_CHILD_SERVICE_CLASS_TEMPLATE = "ManagedRemotingJavaServiceChild.ftl"; 

    
    /**
     * constructor the service java file generator 
     * 
     * @param model the parent model 
     * @param service the service for which code will be generated
     * @param packageMap the package map to be used
     * @param buildContext the generation context (used to find templates)
     */
    public ChildServiceGenerator(Model model, Service service, Map<String, String> packageMap, BuildContext buildContext)
    {
        super(model, service, packageMap, buildContext);
        // Managed remoting services get their own template. Otherwise the standard subclass
        // template is used.
        if (GenerationUtils.isManagedRemotingService(service)) {
            setTemplateName(MR_CHILD_SERVICE_CLASS_TEMPLATE);
        } else {
            setTemplateName(CHILD_SERVICE_CLASS_TEMPLATE);
        }
        if (service != null) {
            setFilename(service.getName() + ".java");
        }
        // Unlike the superclass generator, which leaves overwrite at its default, the subclass is
        // created with overwrite turned off.
        setOverwrite(false);
    }
    
   
}
