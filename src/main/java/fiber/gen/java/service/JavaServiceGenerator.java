package fiber.gen.java.service;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.api.ServiceGeneratorTask;
import fiber.gen.api.TemplateGenerator;
import fiber.gen.java.JavaServiceClassGenerator;
import fiber.gen.java.utils.JavaGenerationUtils;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Generator task for service java files
 * <P>
 * 
 * This generator task manages two separate subclass generators:  one for "super" classes and
 * another for clients adopting the super class definition.  This generator task manages the
 * two together and retrieves results/messages in kind.
 */
public class JavaServiceGenerator implements ServiceGeneratorTask, TemplateGenerator
{
    /** context variable indicating if we should use spring integration */
    public static final String SPRING_INTEGRATION = "springIntegration";
    
    /** source model */
    protected Model model;
    
    /** service for which code is being generated */
    protected Service service;
    
    /** build context for generation */
    protected BuildContext buildContext;
    
    /** path to templates */
    protected String templatePath;
    
    /** path to which generated file will be added */
    protected String outputPath;
    
    /** package map to be used during generation */
    protected Map<String, String> packageMap;
    
    /** a map of potentially generated files and the names of elements I generate */
    private Map<String, Set<String>> potentiallyGeneratedFilesMap;
    
    /** an output map of generated file name, and the components I generated */
    private Map<String, Set<String>> generatedFilesMap;
    
    /** the output path for the last generation request */
    protected String lastOutputPath;
    
    /** context variables to pass to generators */
    protected Map<String,Object> contextVariables;
    
    /** true if we should use spring integration */
    protected boolean springIntegration = false;
    
    
    /** Create a Java service generator */
    public JavaServiceGenerator()
    {
        // Defaults: a new build context, lazily created file maps and an empty context variable
        // map.
        buildContext = new BuildContextImpl();
        generatedFilesMap = null;
        potentiallyGeneratedFilesMap = null;
        lastOutputPath = null;
        contextVariables = new HashMap<>();
        // This must come after contextVariables is created, since it writes into that map; the
        // order cannot be swapped.
        setSpringIntegration( false );
    }

    
    /**
     * constructor for service code generator
     * <p>
     * example - to generate for a service:
     * <pre>
     * <code>
     * Service service = model.getService("MyNewService");
     * new JavaServiceGenerator(model, service).generate(outputPath);
     * </code>
     * </pre>
     * 
     * @param model the parent model 
     * @param service the service for which code will be generated
     */
    public JavaServiceGenerator(Model model, Service service)
    {
        // Runs the default constructor first so the defaults exist. Unlike setService, this
        // constructor does not validate.
        this();
        this.model = model;
        this.service = service;
    }
    
    
    /**
     * Generate java files for this service
     * 
     * @param path the output path
     * @return true if generation succeeded, otherwise false 
     */
    public boolean generate(String path)
    {
        return generate(path, null);
    }

    
    /**
     * generate service java files for this service
     * 
     * @param path the output path
     * @param outputFileSet a set to which the generated file paths will be added
     * @return true if generation succeeded, otherwise false 
     */    
    public boolean generate(String path, Set<String> outputFileSet)
    {
        // Invalid input throws an exception rather than returning false; see validateService.
        validateService();
        
        packageMap = JavaGenerationUtils.buildPackageMap( model, "JavaGeneration" );
        Set<String> potentialFileSet = GenerationUtils.getFileSetForKeyName(getPotentiallyGeneratedFilesMap(), this.service);
        Set<String> fileSet = GenerationUtils.getFileSetForKeyName(getGeneratedFilesMap(), this.service);
        
        // A configured output path overrides the path argument.
        if (outputPath != null) {
            path = outputPath;
        }
        lastOutputPath = path;

        // generate superclass
        JavaServiceClassGenerator superServiceGenerator = getSuperServiceGenerator();
        // The superclass is generated first; failure returns false without attempting the
        // subclass.
        if (! superServiceGenerator.generate(path)) {
            return false;
        }
        if (superServiceGenerator.getPotentialGeneratedFilePath() != null) {
            potentialFileSet.add(superServiceGenerator.getPotentialGeneratedFilePath());
        }
        if (superServiceGenerator.getLastGeneratedFilePath() != null) {
            fileSet.add(superServiceGenerator.getLastGeneratedFilePath());
        }
            
        // generate subclass
        JavaServiceClassGenerator childServiceGenerator = getChildServiceGenerator();
        // A subclass failure returns false but leaves the superclass entries already recorded.
        if (! childServiceGenerator.generate(path)) {
            return false;
        }
        if (childServiceGenerator.getPotentialGeneratedFilePath() != null) {
            potentialFileSet.add(childServiceGenerator.getPotentialGeneratedFilePath());
        }
        if (childServiceGenerator.getLastGeneratedFilePath() != null) {
            fileSet.add(childServiceGenerator.getLastGeneratedFilePath());
        }
        
        if (outputFileSet != null) {
            // Copies every entry of the generated-files map, including earlier runs, into the
            // caller's set.
            GenerationUtils.flattenOutputMapIntoSet(getGeneratedFilesMap(), outputFileSet);
        }
        return true;
    }
    

    public BuildContext getBuildContext() 
    {
        return buildContext;
    }

    
    /**
     * Replaces the default context. Only generators created after this call receive it.
     */
    public void setBuildContext(BuildContext buildContext) 
    {
        this.buildContext = buildContext;
    }

    
    /**
     * set the model for which code should be generated
     * 
     * @param model the model
     */
    public void setModel(Model model)
    {
        this.model = model;
    }

    
    /**
     * set the service for which code should be generated
     * 
     * @param service the service
     */
    public void setService(Service service)
    {
        this.service = service;
        // Validation happens immediately, so the model must be set first or this throws
        // IllegalStateException.
        validateService();
    }


    /** 
     * set the path being used to retrieve file templates - used during generation
     * 
     * @param templatedir the template directory path
     */
    public void setTemplatePath(String templatedir)
    {
        // Read when generators are created, so it takes effect on the next generate call.
        templatePath = templatedir;
    }
    
    
    /** 
     * get the template path currently in use
     *
     * @return the template path currently used by this generator
     */
    public String getTemplatePath() {
        return templatePath;
    }

    
    /**
     * set the path into which files will be written
     * 
     * @param path the output file path
     */
    public  void setOutputPath(String path)
    {
        // When non-null, this path replaces the one passed to generate.
        outputPath = path;
    }


    /** 
     * get the output path being used
     *
     * @return the output path currently used by this generator
     */
    public String getOutputPath() 
    {
        return outputPath;
    }

    /** 
     * composes a path reference to the specified template name with class path included (if specified) 
     * 
     * @param clazz the class to use to identify the package name
     * @param templateName the name of the template file
     * @param includeClassPackageInPath if true, output includes the package path for the specified class
     * @return a path reference to the specified template
     */
    protected String getTemplateNameWithClassPackage(Class<?> clazz, String templateName, boolean includeClassPackageInPath)
    {
        if (includeClassPackageInPath) {
            // For example, a class in package fiber.gen.java.service with template
            // "JavaServiceChild.ftl" gives "fiber/gen/java/service/JavaServiceChild.ftl".
            String classString = clazz.getPackage().getName().replace('.', '/');
            return classString + '/' + templateName;
        }
        return templateName;
    }
    
    
    /**
     * returns the names of the templates used to generate files with this generator
     */
    public String[] getTemplateNames(boolean includeClassPackageInPath)
    {
        ArrayList<String> result = new ArrayList<>();
        // The managed remoting name is added whichever template the service selected. The
        // instanceof checks skip it when an override returns a different generator type.
        // Superclass names come before subclass names.
        JavaServiceClassGenerator generator = getSuperServiceGenerator();
        result.add(generator.getTemplateName(includeClassPackageInPath));
        if (generator instanceof SuperServiceGenerator) {
            result.add(getTemplateNameWithClassPackage(SuperServiceGenerator.class, 
                    SuperServiceGenerator.MR_SUPER_SERVICE_CLASS_TEMPLATE, includeClassPackageInPath));
        }
        generator = getChildServiceGenerator();
        result.add(generator.getTemplateName(includeClassPackageInPath));
        if (generator instanceof ChildServiceGenerator) {
            result.add(getTemplateNameWithClassPackage(ChildServiceGenerator.class, 
                    ChildServiceGenerator.MR_CHILD_SERVICE_CLASS_TEMPLATE, includeClassPackageInPath));
        }
        return result.toArray(new String[result.size()]);
    }

    
    /**
     * retrieve a superclass generator to use internally
     * 
     * @return a superclass generator
     */
    protected JavaServiceClassGenerator getSuperServiceGenerator()
    {
        // A new generator is built on each call, with a copy of the current context variables and
        // the package map from the last generate; that map is null if generate has never run.
        SuperServiceGenerator gen = new SuperServiceGenerator(model, service, packageMap, buildContext);
        gen.setTemplatePath(templatePath);
        for (Map.Entry<String,Object> me : contextVariables.entrySet()) {
            gen.addContextVariable(me.getKey(), me.getValue());
        }
        return gen;
    }
    
    
    
    /**
     * retrieve a child service generator to use as an internal subclass generator
     * 
     * @return a child service generator
     */
    protected JavaServiceClassGenerator getChildServiceGenerator()
    {
        ChildServiceGenerator gen = new ChildServiceGenerator(model, service, packageMap, buildContext);
        gen.setTemplatePath(templatePath);
        for (Map.Entry<String,Object> me : contextVariables.entrySet()) {
            gen.addContextVariable(me.getKey(), me.getValue());
        }
        return gen;
    }

    
    /** 
     * Ensures that our service is non-null and corresponds in the current model.
     */
    protected void validateService()
    {
        // The model is checked first, so a null model gives IllegalStateException instead of
        // failing on getService.
        if( model == null )
        {
            throw new IllegalStateException( "model cannot be null" );
        }
        if( service != null )
        {
            Service modelService = model.getService( service.getName() );
            // Membership is checked before the code generation flag, so a service that is not in
            // the model is reported that way even if generation is disabled for it.
            if( modelService != null && modelService.equals( service ) )
            {
                if (JavaGenerationUtils.isCodeGenNeededForService(model, service) == false) {
                    throw new IllegalArgumentException( "code generation for service is disabled" );
                }
                return;
            }
            throw new IllegalArgumentException( "model does not contain service" );
        }
        throw new IllegalStateException( "service cannot be null" );
    }
    
    
    /**
     * {@inheritDoc}
     */
    public Map<String, Set<String>> getGeneratedFilesMap()
    {
        // Created on first use and kept afterwards, so entries accumulate across runs.
        if (generatedFilesMap == null) {
            generatedFilesMap = new HashMap<>();
        }
        return generatedFilesMap;
    }

    
    /**
     * {@inheritDoc}
     */
    public Map<String, Set<String>> getPotentiallyGeneratedFilesMap()
    {
        if (potentiallyGeneratedFilesMap == null) {
            potentiallyGeneratedFilesMap = new HashMap<>();
        }
        return potentiallyGeneratedFilesMap;
    }
    
    
    /**
     * Returns the path of the output directory for the previous generation 
     * 
     * @return last generation output path
     */
    public String getOutputPathForLastGeneration()
    {
        return lastOutputPath;
    }


    /**
     * {@inheritDoc}
     */
    public void addContextVariable(String name, Object value)
    {
        // An existing name is overwritten. Writing SPRING_INTEGRATION here changes what generators
        // receive but leaves the springIntegration field unchanged.
        contextVariables.put(name, value);
    }
    

    /**
     * sets the value of the "springIntegration" flag, which is also passed
     * to the generators as a context variable
     * 
     * @param flag flag indicating if spring integration should be enabled 
     */
    public void setSpringIntegration(boolean flag)
    {
        springIntegration = flag;
        // The field and the context variable are set together; generators see only the context
        // variable.
        contextVariables.put(SPRING_INTEGRATION, flag);
    }


    /**
     * returns true if spring integration is enabled for generated code
     * 
     * @return true if spring integration enabled, otherwise false
     */
    public boolean getSpringIntegration()
    {
        return springIntegration;
    }


}
