/*
 * Parses a command line that names an FML model file and one or more generators, loads the model,
 * and drives code generators that write files into an output directory. run calls processArgs,
 * setLogLevel and loadModel in that order, then the per-group methods, each of which builds or
 * reflectively loads a generator and hands it to generateCode. generateCode picks a per-item or
 * whole-model routine by which generator interface the object implements. Those routines read the
 * shared selection state (typeNames, serviceNames, outputDir, templateDir, verbose) filled in by
 * parsing or by the setters. Every message goes through one BuildContext, with its text looked up
 * by key in a resource bundle.
 */
package fiber.gen.tools;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.FmlModelPersistenceFactory;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.xml.FmlModelLoader;
import fiber.gen.api.EntityGenerator;
import fiber.gen.api.EntityGeneratorTask;
import fiber.gen.api.ModelGenerator;
import fiber.gen.api.ModelGeneratorTask;
import fiber.gen.api.ServiceGenerator;
import fiber.gen.api.ServiceGeneratorTask;
import fiber.gen.api.StructuredTypeGenerator;
import fiber.gen.api.StructuredTypeGeneratorTask;
import fiber.gen.api.TemplateGenerator;
import fiber.gen.as.ASGenerator;
import fiber.gen.as.gravity.GravityASGenerator;
import fiber.gen.as.vo.ASValueObjectGenerator;
import fiber.gen.as.wrapper.ASServiceWrapperGenerator;
import fiber.gen.java.JavaGenerator;
import fiber.gen.java.bean.JavaBeanGenerator;
import fiber.gen.java.service.JavaServiceGenerator;
import fiber.gen.java.utils.JavaGenerationUtils;
import fiber.gen.util.GenerationUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Command-line wrapper used to run one of the Fiber code generators.
 */

public class FiberGen {

    /**
     * Message patterns are looked up here by key: the constants below and the string literals
     * throughout are keys, each filled in with MessageFormat. A key missing from the bundle makes
     * getString throw MissingResourceException where it is used, not at startup.
     */
    private ResourceBundle resourceBundle = ResourceBundle
            .getBundle("fiber/gen/tools/error");
    /**
     * Key shared by the service, entity and structured-type routines when a whole-collection
     * generator is asked to run while only the other kind of item was selected.
     */
    private static final String DOES_NOT_SUPP_ENT = "doesNotSupportEntities";
    private static final String GEN_CODE_4_ENT = "generatingCodeForEntity";
    private static final String GEN_CODE_4_TYPE = "generatingCodeForType";
    /**
     * Pattern for each file name that a task-style generator reports; showOutputFiles prints it
     * only in verbose mode.
     */
    private static final String CREATED_OUTPUT_FILE = "createdOutputFile";

    /**
     * Exit status is 0 when run returns true and 1 otherwise; System.exit also ends the JVM even
     * if generator code left non-daemon threads running.
     */
    public static void main(String[] args) {
        FiberGen fb = new FiberGen();
        boolean ok = fb.run(args);
        System.exit(ok ? 0 : 1);
    }

    /**
     * The context starts at message level 1, the same level setLogLevel picks when verbose is off;
     * run sets the level again from the verbose flag after parsing.
     */
    public FiberGen() {
        buildContext = new BuildContextImpl(1);
    }

    /**
     * Executes the FiberGen with command line arguments.
     * 
     * @param args
     *            command line arguments, containing the input fml name
     * @return true for success, false otherwise
     */
    public boolean run(String[] args) {
        // Process the arguments
        if (!processArgs(args)) {
            // A bad command line ends here before the log level is set or the model is loaded.
            // Past this point the generator groups run in the fixed order as, gravity, java, the
            // generateSAP group, then custom, joined by &&, so a null model or the first group to
            // fail stops every later one.
            return false;
        }

        // Set the desired log level
        setLogLevel();

        // Load the model
        Model model = loadModel(modelFile);

        // Load the model and run the generators.
        return ((model != null) && generateActionScript(model)
                && generateGravityActionScript(model) && generateJava(model)
                && generateSAP(model) && generateCustomize(model));
    }

    private boolean generateCustomize(Model model) {
        // Runs only when setGenerator fell through to its default branch. A null name, an unknown
        // class, a class implementing neither model-generator interface, or a failed instantiation
        // all come back as null here; getGenerator or createGeneratorInstance has already logged
        // the cause, and the run fails.
        if (isCustomizedGen()) {
            Object generator = getGenerator(customizeGeneratorClassName);
            if (generator == null) {
                // There was an error loading the generator.
                return false;
            }
            // generate the customize code.
            return generateCode(model, generator);
        }
        return true;
    }

    private boolean generateSAP(Model model) {
        if (generateSAP) {
            // The selection decides which generators run. With -e or -view names the bean
            // generator runs, with -s names the service-wrapper generator runs, with both each
            // runs in turn, and with neither only the combined generator below runs. The classes
            // are loaded by name with Class.forName, so they need not be present at compile time;
            // if one is absent, getGenerator logs it and the run fails.
            if (typeNames != null) {
                // Generate the SAP Java
                Object generator = getGenerator("com.adobe.livecycle.sap.gen.java.bean.SapJavaBeanGenerator");
                // A null generator and a failed generation are handled alike: either returns false
                // before any later generator in this method or in run.
                if (generator == null || !generateCode(model, generator)) {
                    return false;
                }
            }
            if (serviceNames != null) {
                // Generate the Service Wrappers
                Object generator = getGenerator("com.adobe.livecycle.sap.gen.java.service.SapServiceWrapperGenerator");
                if (generator == null || !generateCode(model, generator)) {
                    return false;
                }
            }
            if ((typeNames == null) && (serviceNames == null)) {
                Object generator = getGenerator("com.adobe.livecycle.sap.gen.java.SapGenerator");
                if (generator == null || !generateCode(model, generator)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean generateActionScript(Model model) {
        if (generateActionScript) {
            // Same three-way selection as generateSAP, but the generators are constructed
            // directly, so no class-loading failure can occur and only generateCode can return
            // false.
            if (typeNames != null) {
                // generate the value objects
                Object generator = new ASValueObjectGenerator();
                if (!generateCode(model, generator)) {
                    return false;
                }
            }
            if (serviceNames != null) {
                // generate the service wrappers
                Object generator = new ASServiceWrapperGenerator();
                if (!generateCode(model, generator)) {
                    return false;
                }
            }
            // With neither list given the whole model is wanted, so the combined generator handles
            // it and generateCode routes it by interface.
            if ((typeNames == null) && (serviceNames == null)) {
                Object generator = new ASGenerator();
                if (!generateCode(model, generator)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean generateGravityActionScript(Model model) {
        // This group does no selection of its own here; whichever generateCode routine the
        // generator's interface leads to applies the -e, -view and -s lists.
        if (isGenerateGravityActionScript()) {
            Object generator = new GravityASGenerator();
            if (!generateCode(model, generator)) {
                return false;
            }
        }
        return true;
    }

    private boolean generateJava(Model model) {
        if (generateJava) {
            if (typeNames != null) {
                // generate the value objects
                Object generator = new JavaBeanGenerator();
                if (!generateCode(model, generator)) {
                    return false;
                }
            }
            if (serviceNames != null) {
                // generate the service wrappers
                JavaServiceGenerator javaServiceGenerator = new JavaServiceGenerator();
                // The setter is called only when -spring or setSpringIntegration(true) was used;
                // otherwise the service generator keeps its own default.
                if (springIntegration) {
                    javaServiceGenerator.setSpringIntegration(springIntegration);
                }
                if (!generateCode(model, javaServiceGenerator)) {
                    return false;
                }
            }
            if ((typeNames == null) && (serviceNames == null)) {
                // Generate both
                JavaGenerator javaGenerator = null;
                // Both branches build the same class; the only difference is that the
                // spring-integration flag is switched on when requested, and the generator's
                // default is left alone otherwise.
                if (springIntegration) {
                    javaGenerator = new JavaGenerator();
                    javaGenerator.setSpringIntegration(true);
                } else {
                    javaGenerator = new JavaGenerator();
                }
                if (!generateCode(model, javaGenerator)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void setLogLevel() {
        // Verbose selects message level 2, otherwise level 1; the verbose flag also makes
        // showOutputFiles list each generated file.
        if (verbose) {
            buildContext.setMessageLevel(2);
        } else {
            buildContext.setMessageLevel(1);
        }
    }

    /** The input fml document */
    private String modelFile = null;
    /** The directory where the output generation should be written */
    private String outputDir = null;
    /** Show verbose */
    private boolean verbose = false;
    /** Types to generate */
    private List<String> typeNames = null;
    /** Services to generate */
    private List<String> serviceNames = null;

    /** customize generator */
    private String customizeGeneratorClassName = null;

    /** generate customized code? */
    private boolean customizeGen = false;

    /** Generate SAP code? */
    private boolean generateSAP = false;

    /**
     * Single sink for info and error messages from every method here, including parse errors and
     * the per-generator SUCCESS or FAILURE lines.
     */
    private BuildContext buildContext;

    /**
     * Absolute path to the directory containing custom code generation
     * templates.
     */
    private String templateDir = null;

    /** Generate Action Script code? */
    private boolean generateActionScript = false;
    /** Generate Gravity Action Script code? */
    private boolean generateGravityActionScript = false;
    /** Generate Java code? */
    private boolean generateJava = false;
    /** Spring Integration */
    private boolean springIntegration = false;

    public void setGenerator(String generator) {
        // Known names switch on a built-in group. Any other value is taken as the fully qualified
        // name of a custom generator class, e.g. -gen my.pkg.MyGen sets customizeGen and stores
        // that name. Flags accumulate, so -gen java -gen as enables both groups, which run later
        // in run's fixed order, while a second custom name replaces the first.
        if ("as".equals(generator)) {
            setGenerateActionScript(true);
        } else if ("gravity".equals(generator)) {
            setGenerateGravityActionScript(true);
        } else if ("java".equals(generator)) {
            setGenerateJava(true);
        } else if ("sap".equals(generator)) {
            setGenerateSAP(true);
        } else {
            setCustomizedGen(true);
            setCustomizeGeneratorClassName(generator);
        }
    }

    public boolean isCustomizedGen() {
        return customizeGen;
    }

    public void setCustomizedGen(boolean customizeGen) {
        this.customizeGen = customizeGen;
    }

    /**
     * @return the generateSAP
     */
    public boolean isGenerateSAP() {
        return generateSAP;
    }

    /**
     * @param generateSAP
     *            the generateSAP to set
     */
    public void setGenerateSAP(boolean generateSAP) {
        this.generateSAP = generateSAP;
    }

    /**
     * @param buildContext
     *            the buildContext to set
     */
    public void setBuildContext(BuildContext buildContext) {
        // The context given here receives all later messages, and run resets its message level
        // from verbose.
        this.buildContext = buildContext;
    }

    /**
     * @return the buildContext
     */
    public BuildContext getBuildContext() {
        return buildContext;
    }

    /**
     * Process the arguments for FiberGen
     * 
     * @param args
     *            command line arguments containing the input fml name
     * @return true for success, false otherwise
     */
    private boolean processArgs(String[] args) {

        // A null array skips parsing and also the model-file and output-directory checks below, so
        // every field keeps the value the setters gave it.
        if (args == null) {
            return true;
        }

        // Switches that take a value consume the next element with ++i, so the loop steps over it.
        // Every other element that does not start with '-' is the model file, and a later one
        // replaces an earlier one.
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // Guards the ++i reads below: a value-taking switch in the last position has nothing
            // after it, e.g. args {"m.fml", "-o"} stops here with "missing value for switch: -o"
            // instead of indexing past the end. -spring and -v take no value, so they are not in
            // the pattern. A value-taking switch elsewhere consumes the next element even if it
            // looks like a switch, e.g. "-o -v" sets outputDir to "-v".
            if (i == args.length - 1 && arg.matches("-(gen|e|o|s|t|view)")) { //$NON-NLS-1$
                printUsage("missing value for switch: " + arg); //$NON-NLS-1$
                return false;
            }

            if ("-gen".equals(arg)) {
                // Any string is accepted here; an unknown name is only checked later, when
                // getGenerator tries to load it as a class.
                String generator = args[++i];
                setGenerator(generator);

            } else if ("-spring".equals(arg)) {
                this.springIntegration = true;

            } else if ("-e".equals(arg)) {
                // The list is created on first use, so null keeps meaning no selection. Repeated
                // switches append, e.g. -e A -e B gives [A, B].
                if (typeNames == null)
                    typeNames = new ArrayList<String>();
                typeNames.add(args[++i]);

            } else if ("-o".equals(arg)) {
                outputDir = args[++i];

            } else if ("-s".equals(arg)) {
                if (serviceNames == null)
                    serviceNames = new ArrayList<String>();
                serviceNames.add(args[++i]);

            } else if ("-t".equals(arg)) {
                templateDir = args[++i];

            } else if ("-v".equals(arg)) {
                verbose = true;

            } else if ("-view".equals(arg)) {
                // -view fills the same list as -e, so both name items for the entity and
                // structured-type routines alike.
                if (typeNames == null)
                    typeNames = new ArrayList<String>();
                typeNames.add(args[++i]);

            }
            else if (arg.charAt(0) == '-') {
                // Anything starting with '-' that is not a known switch fails parsing.
                printUsage("unknown switch: " + arg); //$NON-NLS-1$
                return false;
            } else {
                modelFile = arg;
            }
        }

        // Checked only after all arguments are read, so the model file may appear anywhere on the
        // line.
        if (modelFile == null) {
            printUsage(resourceBundle.getString("missingModel")); //$NON-NLS-1$
            return false;
        }

        // Set the default outputDir to the current working dir if it was not
        // set
        // by the "-o" option.
        if (outputDir == null) {
            // A missing -o is not an error: a notice is printed on standard output rather than
            // through the build context, and files go to the working directory.
            System.out.println(resourceBundle.getString("badDirectory")); //$NON-NLS-1$
            outputDir = "."; //$NON-NLS-1$
        }

        return true;
    }

    private Object getGenerator(String inputGeneratorClassName) {

        // if no generator is set, then skip
        if (inputGeneratorClassName == null) {
            // A null name returns null without logging anything, and callers treat null as
            // failure.
            return null;
        }

        Class<?> generatorClass;
        try {
            // Class.forName loads and initializes the class, running its static initializers; only
            // ClassNotFoundException is caught here.
            generatorClass = Class.forName(inputGeneratorClassName);
        } catch (ClassNotFoundException e) {
            buildContext.error(MessageFormat.format(
                    resourceBundle.getString("cantLoadGenerator"), //$NON-NLS-1$
                    inputGeneratorClassName));
            return null;
        }

        // verify that the generator class implements the ModelGenerator
        // or ModelGeneratorTask interface
        if (!(ModelGenerator.class.isAssignableFrom(generatorClass) || ModelGeneratorTask.class
                .isAssignableFrom(generatorClass))) {
            // A class is accepted only if it implements ModelGenerator or ModelGeneratorTask. It
            // may implement the per-item interfaces as well, and the order of tests in
            // generateCode then decides which routine it gets.
            buildContext.error(MessageFormat.format(
                    resourceBundle.getString("doesNotImplementGenerator"), //$NON-NLS-1$
                    inputGeneratorClassName));
            return null;
        }

        return createGeneratorInstance(generatorClass);
    }

    private Object createGeneratorInstance(Class<?> generatorClass) {

        if (generatorClass == null) {
            return null;
        }
        // instantiate a generator instance
        Object gen;
        try {
            // newInstance needs an accessible no-argument constructor. Any exception, such as a
            // missing constructor or one thrown inside it, is logged with the class name and its
            // text and turned into null.
            gen = generatorClass.newInstance();
        } catch (Exception e) {
            buildContext
                    .error(MessageFormat.format(
                            resourceBundle.getString("unableToCreate"), //$NON-NLS-1$
                            generatorClass.getName(), e.toString()));
            return null;
        }

        // Logged only once the instance exists, so "usingClass" marks a generator that will
        // actually be used.
        buildContext.info(MessageFormat.format(resourceBundle
                .getString("usingClass"), generatorClass.getName()),//$NON-NLS-1$
                new Object[0]);
        return gen;
    }

    private void printUsage(String message) {
        // The specific message, when given, is logged before the general usage text from the
        // bundle.
        if (message != null) {
            buildContext.error(message);
        }
        buildContext.error(resourceBundle.getString("usage")); //$NON-NLS-1$
    }

    private Model loadModel(String file) {

        FileReader reader = null;
        try {
            buildContext.info(
                    MessageFormat.format(
                            resourceBundle.getString("loadingFrom"), file),//$NON-NLS-1$
                    new Object[0]);

            // FileReader decodes with the platform default charset, and only FileNotFoundException
            // is caught. The reader is closed in finally whether loading succeeds, fails or
            // throws, and close errors are ignored.
            reader = new FileReader(file);
            FmlModelLoader modelLoader = new FmlModelPersistenceFactory()
                    .newModelLoader();
            // The loader is handed a new BuildContextImpl instead of this object's buildContext.
            // Its return value goes straight back to run, where null stops all generation.
            return modelLoader.loadModel(reader, new LocationImpl(file),
                    new BuildContextImpl());
        } catch (FileNotFoundException e) {
            buildContext.error(MessageFormat.format(
                    resourceBundle.getString("unableToFind"), file,//$NON-NLS-1$
                    e.getLocalizedMessage()));
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (java.io.IOException ieo) {
                }
            }
        }
    }

    private boolean generateCode(Model model, Object generator) {

        boolean result = true;

        // Every generator call starts by logging the target directory, so a run with several
        // generators logs it once for each.
        buildContext.info(MessageFormat.format(resourceBundle
                .getString("generatingToDir"), outputDir), new Object[0]);//$NON-NLS-1$

        // if it implements TemplateGenerator set the templates directory
        if ((templateDir != null) && (generator instanceof TemplateGenerator)) {
            ((TemplateGenerator) generator).setTemplatePath(templateDir);
        }

        // First match wins: the three per-item Task interfaces are tested before their
        // Writer-based forms, and the whole-model interfaces come last, so a generator
        // implementing several is routed only to the first one listed. An object implementing none
        // of them leaves result true and is reported as SUCCESS without generating anything. The
        // template path from -t was already set above on any TemplateGenerator, before routing.
        if (generator instanceof EntityGeneratorTask) {
            buildContext.info(MessageFormat.format(resourceBundle
                    .getString("implements.entitygeneratortask"), generator //$NON-NLS-1$
                    .getClass().getName()));
            result = generateEntitiesTask(model, (EntityGeneratorTask) generator);
        } else if (generator instanceof ServiceGeneratorTask) {
            buildContext.info(MessageFormat.format(resourceBundle
                    .getString("implements.servicegeneratortask"), generator //$NON-NLS-1$
                    .getClass().getName()));
            result = generateServicesTask(model, (ServiceGeneratorTask) generator);
        } else if (generator instanceof StructuredTypeGeneratorTask) {
            buildContext.info(MessageFormat.format(resourceBundle
                    .getString("implements.structuredtypegeneratortask"), generator //$NON-NLS-1$
                    .getClass().getName()));

            result = generateStructuredTypesTask(model,
                    (StructuredTypeGeneratorTask) generator);
        } else if (generator instanceof EntityGenerator) {
            buildContext.info(MessageFormat.format(resourceBundle
                    .getString("implements.entitygenerator"), generator //$NON-NLS-1$
                    .getClass().getName()));
            result = generateEntities(model, (EntityGenerator) generator);
        } else if (generator instanceof ServiceGenerator) {
            buildContext.info(MessageFormat.format(resourceBundle
                    .getString("implements.servicegenerator"), generator //$NON-NLS-1$
                    .getClass().getName()));
            result = generateServices(model, (ServiceGenerator) generator);
        } else if (generator instanceof StructuredTypeGenerator) {
            buildContext.info(MessageFormat.format(resourceBundle
                    .getString("implements.structuredtypegenerator"), generator //$NON-NLS-1$
                    .getClass().getName()));
            result = generateStructuredTypes(model,
                    (StructuredTypeGenerator) generator);
        } else if (generator instanceof ModelGenerator) {
            buildContext.info(MessageFormat.format(resourceBundle
                    .getString("implements.modelgenerator"), generator //$NON-NLS-1$
                    .getClass().getName()));
            result = generateModel(model, (ModelGenerator) generator);
        } else if (generator instanceof ModelGeneratorTask) {
            buildContext.info(MessageFormat.format(resourceBundle
                    .getString("implements.modelgeneratortask"), generator //$NON-NLS-1$
                    .getClass().getName()));
            result = generateModelTask(model, (ModelGeneratorTask) generator);
        }

        // Each call ends with a SUCCESS or FAILURE line, matching the boolean that run chains.
        String message = MessageFormat.format(resourceBundle
                .getString("generationReturned"), //$NON-NLS-1$
                result ? "SUCCESS" : "FAILURE"); //$NON-NLS-1$//$NON-NLS-2$
        buildContext.info(message);
        return result;
    }

    private boolean generateModel(Model model, ModelGenerator generator) {
        // A whole-model generator cannot honour a selection, so any type or service list is an
        // error rather than being ignored, even an empty one passed through a setter.
        if ((typeNames != null) || (serviceNames != null)) {
            buildContext.error(MessageFormat.format(resourceBundle
                    .getString("doesNotSupportIndividualItems"), generator //$NON-NLS-1$
                    .getClass().getName()));
            return false;
        }

        generator.setModel(model);
        Writer out;
        try {
            // The single output file is named after the model itself and placed directly in
            // outputDir, with no extension added.
            out = getOutputFile(model.getName());
        } catch (IOException e) {
            buildContext.error(MessageFormat.format(resourceBundle
                    .getString("problemCreatingModelFile"), e.toString())); //$NON-NLS-1$
            return false;
        }
        // The generate result is kept so that a failure to close can still turn it to false below.
        boolean result = generator.generate(out);
        // A failure to close may leave the file incomplete, so it fails the run.
        try {
            out.close();
        } catch (IOException e) {
            buildContext.error(MessageFormat.format(resourceBundle
                    .getString("problemCreatingModelFile"), e.toString())); //$NON-NLS-1$
            result = false;
        }
        return result;
    }

    private boolean generateModelTask(Model model, ModelGeneratorTask generator) {
        if ((typeNames != null) || (serviceNames != null)) {
            buildContext.error(MessageFormat.format(resourceBundle
                    .getString("doesNotSupportIndividualItems"), generator //$NON-NLS-1$
                    .getClass().getName()));
            return false;
        }

        generator.setModel(model);

        Set<String> outputFiles = new HashSet<String>();
        // Task-style generators write their own files under outputDir and report the paths in this
        // set; the paths are logged only in verbose mode.
        boolean result = generator.generate(outputDir, outputFiles);
        showOutputFiles(outputFiles, resourceBundle.getString("generatedFile")); //$NON-NLS-1$
        return result;
    }

    /**
     * Writes one file per service, named after the service, through getOutputFile. Results are
     * combined with &=, which does not short-circuit, so a failed service or a missing name still
     * lets the rest run; e.g. three services returning true, false, true are all generated and the
     * method returns false. An IOException from opening or closing a file instead ends the loop at
     * once with false, and files already written stay in place.
     */
    private boolean generateServices(Model model, ServiceGenerator generator) {
        boolean result = true;
        generator.setModel(model);

        // write the service(s) to zero or more files.
        // Each service goes in 1 file.
        try {
            if (serviceNames == null) {
                // don't bother trying to regenerate code from services that
                // were introspected.
                if (typeNames != null) {
                    // don't generate all of the services if -e is used
                    // to generate just some of the entities.
                    buildContext.error(MessageFormat.format(resourceBundle
                            .getString(DOES_NOT_SUPP_ENT), generator.getClass()
                            .getName()));
                    return false;
                }
                Collection<Service> serviceCollection = model.getServices();
                for (Service service : serviceCollection) {
                    // A service for which JavaGenerationUtils reports that no generation is needed
                    // is skipped silently and does not change the result.
                    if (!JavaGenerationUtils.isCodeGenNeededForService(model,
                            service)) {
                        continue;
                    }
                    buildContext.info(MessageFormat.format(resourceBundle
                            .getString("generatingServiceCode"), //$NON-NLS-1$
                            service.getName()));
                    // The same generator instance is reused across services; setService replaces
                    // the previous service before each generate call.
                    generator.setService(service);
                    Writer out = getOutputFile(service.getName());
                    result &= generator.generate(out);
                    out.close();
                }
            } else {
                // have to generate software for each service requested.
                for (String name : serviceNames) {
                    // A name not found in the model is logged together with the model file path
                    // and marks the run failed, but the remaining names are still processed.
                    Service service = model.getService(name);
                    if (service == null) {
                        buildContext.error(MessageFormat.format(resourceBundle
                                .getString("cantFindService"), name, modelFile)); //$NON-NLS-1$
                        result = false;
                        continue;
                    }
                    if (!JavaGenerationUtils
                            .isCodeGenNeededForService(model, service)) {
                        continue;
                    }
                    buildContext.info(MessageFormat.format(resourceBundle
                            .getString("generatingServiceCode"), //$NON-NLS-1$
                            service.getName()));
                    generator.setService(service);
                    Writer out = getOutputFile(service.getName());
                    result &= generator.generate(out);
                    out.close();
                }
            }
            return result;
        } catch (IOException e) {
            buildContext.error(MessageFormat.format(resourceBundle
                    .getString("problemCreatingServiceFile"), e.toString())); //$NON-NLS-1$
            return false;
        }
    }

    /**
     * Same selection rules and skipping as generateServices, but the generator writes its own
     * files under outputDir, so there is no IOException path and no early abort. A fresh set for
     * each service means the verbose listing shows only that service's files.
     */
    private boolean generateServicesTask(Model model,
            ServiceGeneratorTask generator) {
        boolean result = true;
        generator.setModel(model);

        // write the service(s) to zero or more files.
        // Each service goes in 1 file.

        if (serviceNames == null) {
            // don't bother trying to regenerate code from services that
            // were introspected.

            if (typeNames != null) {
                // don't generate all of the services if -e is used
                // to generate just some of the entities.
                buildContext.error(MessageFormat.format(resourceBundle
                        .getString(DOES_NOT_SUPP_ENT), generator.getClass()
                        .getName()));
                return false;
            }
            Collection<Service> serviceCollection = model.getServices();
            for (Service service : serviceCollection) {
                if (!JavaGenerationUtils.isCodeGenNeededForService(model,
                        service)) {
                    continue;
                }
                buildContext.info(MessageFormat.format(resourceBundle
                        .getString("generatingServiceCode"), service.getName())); //$NON-NLS-1$
                generator.setService(service);
                Set<String> outputFiles = new HashSet<String>();
                result &= generator.generate(outputDir, outputFiles);
                showOutputFiles(outputFiles, resourceBundle
                        .getString(CREATED_OUTPUT_FILE));
            }
        } else {
            for (String name : serviceNames) {
                Service service = model.getService(name);

                if (service == null) {
                    buildContext.error(MessageFormat.format(resourceBundle
                            .getString("cantFindService"), name, modelFile)); //$NON-NLS-1$
                    result = false;
                    continue;
                }

                if (!JavaGenerationUtils
                        .isCodeGenNeededForService(model, service)) {
                    continue;
                }

                buildContext.info(MessageFormat.format(resourceBundle
                        .getString("generatingServiceForEntity"), service //$NON-NLS-1$
                        .getName()));

                generator.setService(service);
                Set<String> outputFiles = new HashSet<String>();
                result &= generator.generate(outputDir, outputFiles);
                showOutputFiles(outputFiles, resourceBundle
                        .getString(CREATED_OUTPUT_FILE));
            }
        }
        return result;
    }

    /**
     * Counterpart of generateServicesTask for entities. With no type names every entity is
     * visited, and with names only those are looked up. In both cases entities that
     * GenerationUtils marks as introspected are skipped, even when named explicitly, and skipping
     * does not change the result.
     */
    private boolean generateEntitiesTask(Model model,
            EntityGeneratorTask generator) {
        boolean result = true;
        generator.setModel(model);

        // write the entitie(s) to zero or more files.
        // Each entity goes in 1 file.

        if (typeNames == null) {
            // don't bother trying to regenerate code from enties that
            // were introspected.

            if (serviceNames != null) {
                // don't generate all of the entities if -s is used
                // to generate just some of the services.
                buildContext.error(MessageFormat.format(resourceBundle
                        .getString(DOES_NOT_SUPP_ENT), generator.getClass()
                        .getName()));
                return false;
            }
            Collection<Entity> entityCollection = model.getEntities();
            for (Entity entity : entityCollection) {
                if (GenerationUtils.isIntrospectedEntity(entity)) {
                    continue;
                }

                buildContext.info(MessageFormat.format(resourceBundle
                        .getString(GEN_CODE_4_ENT), entity.getName())); //$NON-NLS-1$

                generator.setEntity(entity);
                Set<String> outputFiles = new HashSet<String>();
                result &= generator.generate(outputDir, outputFiles);
                showOutputFiles(outputFiles, resourceBundle
                        .getString(CREATED_OUTPUT_FILE));
            }
        } else {
            // have to generate software for each entity requested.
            for (String name : typeNames) {
                // A null lookup is logged with the model file path and fails the run, but the loop
                // continues with the next name.
                Entity entity = model.getEntity(name);

                if (entity == null) {
                    buildContext.error(MessageFormat.format(resourceBundle
                            .getString("cantFindEntity"), name, modelFile)); //$NON-NLS-1$
                    result = false;
                    continue;
                }

                if (GenerationUtils.isIntrospectedEntity(entity)) {
                    continue;
                }

                buildContext.info(MessageFormat.format(resourceBundle
                        .getString(GEN_CODE_4_ENT), entity.getName()));

                generator.setEntity(entity);
                Set<String> outputFiles = new HashSet<String>();
                result &= generator.generate(outputDir, outputFiles);
                showOutputFiles(outputFiles, resourceBundle
                        .getString(CREATED_OUTPUT_FILE));
            }
        }

        return result;
    }

    /**
     * Writer-based counterpart of generateEntitiesTask: each non-introspected entity gets its own
     * file named after the entity, opened before setEntity, then generated and closed. An
     * IOException from opening or closing any file ends the whole method with false, and entities
     * later in the order are not generated.
     */
    private boolean generateEntities(Model model, EntityGenerator generator) {
        boolean result = true;
        generator.setModel(model);

        // write the entitie(s) to zero or more files.
        // Each entity goes in 1 file.

        try {
            if (typeNames == null) {
                // don't bother trying to regenerate code from enties that
                // were introspected.

                if (serviceNames != null) {
                    // don't generate all of the entities if -s is used
                    // to generate just some of the services.
                    buildContext.error(MessageFormat.format(resourceBundle
                            .getString(DOES_NOT_SUPP_ENT), generator.getClass()
                            .getName()));
                    return false;
                }

                Collection<Entity> entityCollection = model.getEntities();
                for (Entity entity : entityCollection) {
                    if (GenerationUtils.isIntrospectedEntity(entity)) {
                        continue;
                    }

                    buildContext.info(MessageFormat.format(resourceBundle
                            .getString(GEN_CODE_4_ENT), entity.getName())); //$NON-NLS-1$

                    // getOutputFile truncates any existing file of the same name, so a repeated
                    // run overwrites earlier output.
                    Writer out = getOutputFile(entity.getName());
                    generator.setEntity(entity);
                    result &= generator.generate(out);
                    out.close();
                }
            } else {
                // have to generate software for each entity requested.
                for (String name : typeNames) {
                    Entity entity = model.getEntity(name);

                    if (entity == null) {
                        buildContext.error(MessageFormat.format(resourceBundle
                                .getString("cantFindEntity"), name, modelFile)); //$NON-NLS-1$
                        result = false;
                        continue;
                    }

                    if (GenerationUtils.isIntrospectedEntity(entity)) {
                        continue;
                    }

                    buildContext.info(MessageFormat.format(resourceBundle
                            .getString(GEN_CODE_4_ENT), entity.getName()));

                    Writer out = getOutputFile(entity.getName());
                    generator.setEntity(entity);
                    result &= generator.generate(out);
                    out.close();
                }
            }

            return result;
        } catch (IOException e) {
            buildContext.error(MessageFormat.format(resourceBundle
                    .getString("problemCreatingEntityFile"), e.toString())); //$NON-NLS-1$
            return false;
        }
    }

    /**
     * Structured types follow the same selection rules but have no introspection filter: every
     * type in the model, or every named type that is found, is generated. The running result is
     * threaded through generateStructuredTypeFromTask, which combines it with each generation.
     */
    private boolean generateStructuredTypesTask(Model model,
            StructuredTypeGeneratorTask generator) {
        boolean result = true;
        generator.setModel(model);

        // write the structured type(s) to zero or more files.

        if (typeNames == null) {

            // Reuses the entity message key when only services were selected.
            if (serviceNames != null) {
                buildContext.error(MessageFormat.format(resourceBundle
                        .getString(DOES_NOT_SUPP_ENT), generator.getClass()
                        .getName()));
                return false;
            }
            Collection<StructuredType> structuredTypes = model
                    .getStructuredTypes();
            for (StructuredType sType : structuredTypes) {
                result = generateStructuredTypeFromTask(generator, result,
                        sType);
            }
        } else {

            // have to generate software for each structured type requested.
            for (String name : typeNames) {
                StructuredType sType = model.getStructuredType(name);

                if (sType == null) {
                    buildContext.error(MessageFormat.format(resourceBundle
                            .getString("cantFindType"), name, modelFile)); //$NON-NLS-1$
                    result = false;
                    continue;
                }

                result = generateStructuredTypeFromTask(generator, result, sType);
            }
        }
        return result;
    }

    private boolean generateStructuredTypeFromTask(
            StructuredTypeGeneratorTask generator, boolean result,
            StructuredType sType) {
        buildContext.info(MessageFormat.format(resourceBundle
                .getString(GEN_CODE_4_TYPE), sType.getName()));

        generator.setStructuredType(sType);

        Set<String> outputFiles = new HashSet<String>();
        // The caller's running result comes in and the combined value goes out. An earlier false
        // stays false even if this type succeeds, and a true becomes false if this one fails;
        // generate is called in either case.
        result &= generator.generate(outputDir, outputFiles);
        showOutputFiles(outputFiles,
                resourceBundle.getString(CREATED_OUTPUT_FILE));
        return result;
    }

    private boolean generateStructuredTypes(Model model,
            StructuredTypeGenerator generator) {
        boolean result = true;
        generator.setModel(model);

        // write the structured type(s) to zero or more files.
        // Each type goes in 1 file.

        try {
            // Writer-based counterpart with one file per structured type. An IOException from
            // generateSingleStructuredType aborts the remaining types and is reported with the
            // entity-file message key.
            if (typeNames == null) {

                if (serviceNames != null) {
                    buildContext.error(MessageFormat.format(resourceBundle
                            .getString(DOES_NOT_SUPP_ENT), generator.getClass()
                            .getName()));
                    return false;
                }
                Collection<StructuredType> structuredTypes = model
                        .getStructuredTypes();
                for (StructuredType sType : structuredTypes) {
                    result = generateSingleStructuredType(generator, result,
                            sType);
                }
            } else {

                // have to generate software for each structured type requested.
                for (String name : typeNames) {
                    StructuredType sType = model.getStructuredType(name);

                    if (sType == null) {
                        buildContext.error(MessageFormat.format(resourceBundle
                                .getString("cantFindType"), name, modelFile)); //$NON-NLS-1$
                        result = false;
                        continue;
                    }

                    result = generateSingleStructuredType(generator, result,
                            sType);
                }
            }

            return result;
        } catch (IOException e) {
            buildContext.error(MessageFormat.format(resourceBundle
                    .getString("problemCreatingEntityFile"), e.toString())); //$NON-NLS-1$
            return false;
        }
    }

    private boolean generateSingleStructuredType(
            StructuredTypeGenerator generator, boolean result,
            StructuredType sType) throws IOException {
        buildContext.info(MessageFormat.format(resourceBundle
                .getString(GEN_CODE_4_TYPE), sType.getName()));

        // The file is opened before the type is set on the generator; an IOException from opening
        // or closing propagates to generateStructuredTypes, which stops its loop.
        Writer out = getOutputFile(sType.getName());
        generator.setStructuredType(sType);
        result &= generator.generate(out);
        out.close();
        return result;
    }

    private Writer getOutputFile(String name) throws IOException {
        // The path joins outputDir and the item name with '/', adding no extension or escaping,
        // e.g. outputDir "gen" and name "Customer" give "gen/Customer". FileOutputStream creates
        // or truncates the file but does not create missing directories, and the writer always
        // encodes UTF-8 whatever the platform default.
        String path = outputDir + "/" + name; //$NON-NLS-1$
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(path),
                    Charset.forName("UTF-8")); //$NON-NLS-1$
            // "creatingFile" is logged only once the stream is open. On failure the path and cause
            // are logged here and the exception is rethrown, so the caller also reports its own
            // message and stops.
            buildContext.info(MessageFormat.format(resourceBundle
                    .getString("creatingFile"), path)); //$NON-NLS-1$
            return out;
        } catch (IOException e) {
            buildContext.error(MessageFormat.format(resourceBundle
                    .getString("cantCreate"), path, e.toString())); //$NON-NLS-1$
            throw e;
        }
    }

    private void showOutputFiles(Set<String> outputFiles, String message) {
        // Silent unless verbose. The message is a MessageFormat pattern whose first argument
        // receives each file name, and a HashSet gives no particular order.
        if (verbose) {
            for (String file : outputFiles) {
                buildContext.info(MessageFormat.format(message, file));
            }
        }
    }

    public String getCustomizeGeneratorClassName() {
        return customizeGeneratorClassName;
    }

    public void setCustomizeGeneratorClassName(
            String customizeGeneratorClassName) {
        // Read by generateCustomize only when customizeGen is also true; setGenerator sets both
        // together.
        this.customizeGeneratorClassName = customizeGeneratorClassName;
    }

    /**
     * Returns the model file path, not a loaded Model; setModel likewise stores a path that run
     * passes to loadModel.
     */
    public String getModel() {
        return modelFile;
    }

    public void setModel(String modelFile) {
        this.modelFile = modelFile;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(String outputDir) {
        // Used as the prefix of every Writer output path and passed unchanged to task generators;
        // processArgs replaces null with "." only when it parses a non-null argument array.
        this.outputDir = outputDir;
    }

    public boolean isGenerateActionScript() {
        return generateActionScript;
    }

    public void setGenerateActionScript(boolean generateActionScript) {
        this.generateActionScript = generateActionScript;
    }

    public boolean isGenerateGravityActionScript() {
        return generateGravityActionScript;
    }

    public void setGenerateGravityActionScript(
            boolean generateGravityActionScript) {
        this.generateGravityActionScript = generateGravityActionScript;
    }

    /**
     * @return the springIntegration
     */
    public boolean isSpringIntegration() {
        return springIntegration;
    }

    /**
     * @param springIntegration
     *            the springIntegration to set
     */
    public void setSpringIntegration(boolean springIntegration) {
        // Read only by generateJava, which passes it to the Java service and combined generators;
        // the other groups ignore it.
        this.springIntegration = springIntegration;
    }

    public boolean isGenerateJava() {
        return generateJava;
    }

    public void setGenerateJava(boolean generateJava) {
        this.generateJava = generateJava;
    }

    public List<String> getEntityNames() {
        // Returns the same list as getTypeNames, since -e and -view both fill that one field.
        return typeNames;
    }

    public void setEntityNames(List<String> entityNames) {
        // Stores a copy, so later changes to the caller's list have no effect. A null argument
        // throws NullPointerException from the ArrayList constructor, so these setters cannot
        // clear a selection. An empty list still counts as a selection, because the routines test
        // for null rather than for emptiness.
        this.typeNames = new ArrayList<String>(entityNames);
    }

    public List<String> getTypeNames() {
        // Returns the field itself, not a copy, so changes made through it affect the next run.
        return typeNames;
    }

    public void setTypeNames(List<String> typeNames) {
        // Same copying rule as setEntityNames; both setters write the same field, so the later
        // call wins.
        this.typeNames = new ArrayList<String>(typeNames);
    }

    public List<String> getServiceNames() {
        return serviceNames;
    }

    public void setServiceNames(List<String> serviceNames) {
        // Any non-null list, even an empty one, switches the service routines from all services to
        // only the named ones and makes whole-model generators refuse to run.
        this.serviceNames = new ArrayList<String>(serviceNames);
    }

    public String getTemplateDir() {
        return templateDir;
    }

    public void setTemplateDir(String templateDir) {
        // Applied only to generators that implement TemplateGenerator, just before routing in
        // generateCode.
        this.templateDir = templateDir;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        // Read by setLogLevel at the start of run and by showOutputFiles after each task
        // generator.
        this.verbose = verbose;
    }
}
