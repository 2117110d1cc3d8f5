package fiber.gen.java.service;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.gen.java.JavaServiceClassGenerator;
import fiber.gen.util.GenerationUtils;

import java.util.Map;

/**
 * template handler for generating a Fiber service java file.  This class generates
 * a "super-class" of a service.
 */
public class SuperServiceGenerator extends JavaServiceClassGenerator
{
    /** constant for the Fiber super-service java file template */
    public static final String SUPER_SERVICE_CLASS_TEMPLATE = "JavaServiceSuper.ftl";
    
    /** constant for the Managed Remoting Fiber super-service java file template */
    public static final String MR_SUPER_SERVICE_CLASS_TEMPLATE = "ManagedRemotingJavaServiceSuper.ftl"; 

    
    /**
     * constructor for super-service java file generator 
     * 
     * @param model the parent model 
     * @param service the service for which code will be generated
     * @param packageMap the package map to be used
     * @param buildContext the generation context (used to find templates)
     */
    public SuperServiceGenerator(Model model, Service service, Map<String, String> packageMap, BuildContext buildContext)
    {
        super(model, service, packageMap, buildContext);
        // Managed remoting services use their own superclass template. Otherwise the standard one
        // is used.
        if (GenerationUtils.isManagedRemotingService(service)) {
            setTemplateName(MR_SUPER_SERVICE_CLASS_TEMPLATE);
        } else {
            setTemplateName(SUPER_SERVICE_CLASS_TEMPLATE);
        }
        // Without a service the filename is not set. Otherwise formatSuperName gives it a name
        // distinct from the subclass file, which uses the bare service name.
        if (service != null) {
            setFilename(javaGenerationUtils.formatSuperName(service.getName()) + ".java");
        }
    }
    
   
}
