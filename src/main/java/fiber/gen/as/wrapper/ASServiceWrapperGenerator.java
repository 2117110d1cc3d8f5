/*
 * Drives client-side ActionScript generation for one service of a model. generate first honours a
 * suppression annotation, then either hands implicit services to a data management generator or
 * picks an RPC or custom strategy through getServiceGenerator and runs its optional interface
 * generator, then its base class and subclass generators, stopping at the first failure. Each
 * child generator is built on demand with the shared template path, context variables and package
 * map, and routes type-helper lookups back to this object's getTypeHelper. Paths of written and
 * potentially written files are gathered per service into two maps that callers read after
 * generate returns.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.api.ServiceGeneratorTask;
import fiber.gen.api.TemplateGenerator;
import fiber.gen.as.ASTypeHelper;
import fiber.gen.as.utils.ASGenerationUtils;
import fiber.gen.common.GenServiceInfo;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Main client-side service wrapper generator
 */
public class ASServiceWrapperGenerator
    implements ServiceGeneratorTask, TemplateGenerator
{
    private Model model;

    private Service service;

    /**
     * Starts as a fresh BuildContextImpl so child generators always receive a context even when
     * setBuildContext is never called.
     */
    private BuildContext buildContext = new BuildContextImpl();

    /**
     * Passed unchanged to every child generator at creation time, so it must be set before
     * generate or getTemplateNames runs.
     */
    protected String templatePath = null;

    /**
     * When non-null this replaces the path argument of generate for non-implicit services;
     * implicit services still use the argument.
     */
    protected String outputPath = null;

    /**
     * Used only by the RPC interface output path; the custom interface path ignores it.
     */
    protected String interfacePath = null;


    /**
     * Service key to the set of files actually written; set to null at the start of each generate
     * and recreated lazily by getGeneratedFilesMap.
     */
    private Map<String, Set<String>> generatedFilesMap = null;

    /**
     * Service key to the set of files a generator could write; unlike the generated map it is not
     * cleared by generate, so entries from earlier runs remain.
     */
    private Map<String, Set<String>> potentiallyGeneratedFilesMap = null;

    /**
     * Updated only on the non-implicit branch of generate, after any outputPath override has been
     * applied.
     */
    protected String  lastOutputPath = null;

    /**
     * When true, generate and getTemplateNames also include the interface generator.
     */
    protected boolean generateInterfaces = false;

    /**
     * Copied entry by entry into each child generator when that generator is created, so values
     * added later do not reach generators already built.
     */
    protected final Map<String, Object> contextVariables = new HashMap<String, Object>();

    /**
     * Passed to the interface and base class generators of both strategies; the subclass
     * generators do not receive it.
     */
    private Map<String, GenServiceInfo> managingServiceInfo;
    /**
     * Built from the model on the first non-implicit generate if still null, then reused on later
     * calls.
     */
    private Map<String, String> packageMap;

    public static final String AdobePatentID_B1056 = "AdobePatentID=\"B1056\"";
    public static final String AdobePatentID_B1086 = "AdobePatentID=\"B1086\"";

    public enum Keyword {
        commit,
        getDataManager,
        channelSet,
        destination,
        operations,
        serviceControl,
        showBusyCursor,
        initialized,
        endpoint,
        source,
        rootURL,
        useProxy,
        wsdl,
        service,
        port
    }

    public ASServiceWrapperGenerator() {
    }

    /**
     * Implicit services skip the membership check, so they may be passed even though the model
     * holds no service under their name; a null service is also accepted here but makes generate
     * throw.
     */
    public ASServiceWrapperGenerator(Model model, Service s) {
        this();
        this.model = model;
        this.service = s;

        if (s != null && !s.isImplicit() && model.getService(s.getName()) == null)
            throw new IllegalArgumentException("model does not contain service");
    }

    public void setService(Service s) {
        // Requires the model to be set first; with no model the lookup throws a
        // NullPointerException before the service is stored.
        if (model.getService(s.getName()) == null)
            throw new IllegalArgumentException("model does not contain service");
        this.service = s;
    }

    /**
     * Returns true when generation is suppressed or every generator succeeds, false as soon as one
     * child generator fails. When outputFileSet is non-null, the paths in the generated map are
     * flattened into it, but only on the successful paths through the method.
     */
    public boolean generate(String path, Set<String> outputFileSet) {
        // Clearing here makes the generated map reflect only this run; the next
        // getGeneratedFilesMap call starts an empty map.
        generatedFilesMap = null;

        if (model == null)
            throw new IllegalStateException("model is not set");

        if (service == null)
            throw new IllegalStateException("service is not set");

        // check annotations to see if the service is set for exclusion from client-side generation
        String suppressGen = service.getAnnotationItem("ActionScriptGeneration", "SuppressServiceGeneration");
        // parseBoolean is true only for "true" in any letter case, so a missing annotation (null)
        // lets generation proceed.
        if (Boolean.parseBoolean(suppressGen))
        {
            // Nothing is written and both file maps are left as they are, so callers see an empty
            // generated map for this run.
            return true;
        }

        boolean result;
        if (service.isImplicit()) {
            // The data management generator owns its own file maps, which are merged into this
            // object's maps below so callers see one combined result.
            ASDataManagementServiceGenerator dataManagementGenerator = getASDataManagementServiceGenerator();
            result = dataManagementGenerator.generate(path);
            GenerationUtils.insertSecondMapIntoPrimaryMap( getPotentiallyGeneratedFilesMap(),
                    dataManagementGenerator.getPotentiallyGeneratedFilesMap() );
            GenerationUtils.insertSecondMapIntoPrimaryMap( getGeneratedFilesMap(),
                    dataManagementGenerator.getGeneratedFilesMap() );
            if ( outputFileSet != null )
            {
                // Runs even when result is false, so partial outputs from the data management
                // generator still reach the caller's set.
                GenerationUtils.flattenOutputMapIntoSet( getGeneratedFilesMap(), outputFileSet );
            }

            return result;

        } else {
            if (packageMap == null) {
                packageMap = ASGenerationUtils.buildPackageMap(model);
            }

            // A configured outputPath wins over the argument, for example generate("gen") with
            // outputPath "out" writes under "out" and records "out" as lastOutputPath.
            if(outputPath != null)
            {
                path = outputPath;
            }

            lastOutputPath = path;

            // The strategy is chosen once per run, and each of its getters builds a new generator,
            // so nothing from a previous run's generators is reused.
            ServiceGenerator serviceGenerator = getServiceGenerator();
            ASServiceGenerator wrapperClassGenerator;
            ASServiceGenerator wrapperSubClassGenerator;

            // Files from each successful generator are added to these per-service sets, so a later
            // failure still leaves earlier files recorded in the maps.
            Set<String> potentialFileSet = GenerationUtils.getFileSetForKeyName(getPotentiallyGeneratedFilesMap(),service);
            Set<String> fileSet = GenerationUtils.getFileSetForKeyName(getGeneratedFilesMap(),service);

            if (generateInterfaces) {
                // Generate Interface Class Here
                ASServiceGenerator interfaceGenerator = serviceGenerator.getInterfaceGenerator();
                // The interface path may differ from the class paths, because the RPC strategy
                // honours interfacePath.
                result = interfaceGenerator.generate(serviceGenerator.getInterfaceOutputPath(path));

                if (!result)
                {
                    // Returning here skips both class generators and leaves outputFileSet
                    // untouched.
                    return false;
                }
                else
                {
                    if ( interfaceGenerator.getPotentialGeneratedFilePath() != null )
                    {
                        potentialFileSet.add( interfaceGenerator.getPotentialGeneratedFilePath());
                    }
                    if ( interfaceGenerator.getLastGeneratedFilePath() != null )
                    {
                        fileSet.add( interfaceGenerator.getLastGeneratedFilePath() );
                    }
                }
            }

            wrapperClassGenerator = serviceGenerator.getBaseClassGenerator();
            // Runs before the subclass generator; a failure here means no subclass is attempted.
            result = wrapperClassGenerator.generate(serviceGenerator.geBaseClassOutputPath(path));

            if (!result)
            {
                return false;
            }
            else
            {
                if ( wrapperClassGenerator.getPotentialGeneratedFilePath() != null )
                {
                    potentialFileSet.add( wrapperClassGenerator.getPotentialGeneratedFilePath());
                }
                if ( wrapperClassGenerator.getLastGeneratedFilePath() != null )
                {
                    fileSet.add( wrapperClassGenerator.getLastGeneratedFilePath() );
                }
            }


            wrapperSubClassGenerator = serviceGenerator.getSubClassGenerator();
            result = wrapperSubClassGenerator.generate(serviceGenerator.getSubClassOutputPath(path));

            if (!result)
            {
                return false;
            }
            else
            {
                if ( wrapperSubClassGenerator.getPotentialGeneratedFilePath() != null )
                {
                    potentialFileSet.add( wrapperSubClassGenerator.getPotentialGeneratedFilePath());
                }
                if ( wrapperSubClassGenerator.getLastGeneratedFilePath() != null )
                {
                    fileSet.add( wrapperSubClassGenerator.getLastGeneratedFilePath() );
                }
            }

            if ( outputFileSet != null )
            {
                GenerationUtils.flattenOutputMapIntoSet( getGeneratedFilesMap(), outputFileSet );
            }

        }

        return true;
    }

    protected ASServiceGenerator getRPCInterfaceGenerator() {
        // The anonymous subclass sends type-helper creation back to this wrapper, so a subclass
        // that overrides getTypeHelper changes the helper used by every generated file.
        ASServiceGenerator gen = new RPCServiceInterfaceGenerator(model, service, packageMap, buildContext) {
            @Override
            protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType) {
                return ASServiceWrapperGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
            }
        };
        gen.setTemplatePath(templatePath);
        gen.setManagedServicesInfo(managingServiceInfo);
        for (Map.Entry<String,Object> me : contextVariables.entrySet())
            gen.addContextVariable(me.getKey(), me.getValue());

        return gen;
    }

    protected String getRPCInterfaceOutputPath(String originalPath) {
        // Example: with interfacePath "iface" and originalPath "src" the interface goes under
        // "iface"; with interfacePath null it goes under "src".
        return (interfacePath!=null) ? interfacePath : originalPath;
    }

    public void setRPCInterfaceOutputPath(String path) {
        interfacePath = path;
    }

    protected ASServiceGenerator getRPCBaseClassGenerator() {
        ASServiceGenerator gen = new RPCServiceSuperGenerator(model, service, packageMap, buildContext) {
            @Override
            protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType) {
                return ASServiceWrapperGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
            }
        };
        gen.setTemplatePath(templatePath);
        gen.setManagedServicesInfo(managingServiceInfo);
        for (Map.Entry<String,Object> me : contextVariables.entrySet())
            gen.addContextVariable(me.getKey(), me.getValue());

        return gen;
    }

    protected String getRPCBaseClassOutputPath(String originalPath) {
        return originalPath;
    }

    protected ASServiceGenerator getRPCSubClassGenerator() {
        // Built like the base class generator but without the managed-services info.
        ASServiceGenerator gen = new RPCServiceChildGenerator(model, service, packageMap, buildContext){
            @Override
            protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType) {
                return ASServiceWrapperGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
            }
        };
        gen.setTemplatePath(templatePath);
        for (Map.Entry<String,Object> me : contextVariables.entrySet())
            gen.addContextVariable(me.getKey(), me.getValue());

        return gen;
    }

    protected String getRPCSubClassOutputPath(String originalPath) {
        return originalPath;
    }

    protected ASServiceGenerator getCustomInterfaceGenerator() {
        ASServiceGenerator gen = new CustomServiceInterfaceGenerator(model, service, packageMap, buildContext) {
            @Override
            protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType) {
                return ASServiceWrapperGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
            }
        };
        gen.setTemplatePath(templatePath);
        gen.setManagedServicesInfo(managingServiceInfo);
        for (Map.Entry<String,Object> me : contextVariables.entrySet())
            gen.addContextVariable(me.getKey(), me.getValue());

        return gen;
    }

    protected String getCustomInterfaceOutputPath(String originalPath) {
        return originalPath;
    }

    protected ASServiceGenerator getCustomBaseClassGenerator() {
        ASServiceGenerator gen = new CustomServiceSuperGenerator(model, service, packageMap, buildContext) {
            @Override
            protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType) {
                return ASServiceWrapperGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
            }
        };
        gen.setTemplatePath(templatePath);
        gen.setManagedServicesInfo(managingServiceInfo);
        for (Map.Entry<String,Object> me : contextVariables.entrySet())
            gen.addContextVariable(me.getKey(), me.getValue());

        return gen;
    }

    protected String getCustomBaseClassOutputPath(String originalPath) {
        return originalPath;
    }

    protected ASServiceGenerator getCustomSubClassGenerator() {
        // Built like the custom base class generator but without the managed-services info.
        ASServiceGenerator gen = new CustomServiceChildGenerator(model, service, packageMap, buildContext) {
            @Override
            protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType) {
                return ASServiceWrapperGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
            }
        };
        gen.setTemplatePath(templatePath);
        for (Map.Entry<String,Object> me : contextVariables.entrySet())
            gen.addContextVariable(me.getKey(), me.getValue());

        return gen;
    }

    protected String getCustomSubClassOutputPath(String originalPath) {
        return originalPath;
    }

    public BuildContext getBuildContext() {
        return buildContext;
    }

    public void setBuildContext(BuildContext buildContext) {
        this.buildContext = buildContext;
    }

    public void setModel(Model m) {
        this.model = m;
    }

    public void setManagedServicesInfo(Map<String, GenServiceInfo> managedServicesInfo) {
        managingServiceInfo = managedServicesInfo;
    }

    public Map<String, String> getPackageMap() {
        return packageMap;
    }

    public void setPackageMap(Map<String, String> packageMap) {
        this.packageMap = packageMap;
    }

    public boolean generate(String path) {
        return generate(path, null);
    }

    public void setTemplatePath(String tp) {
        this.templatePath = tp;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Builds throwaway generators only to read their template names, and lists both RPC and custom
     * templates whatever the service type. With generateInterfaces false it returns four names,
     * with it true six, interfaces first.
     */
    public String[] getTemplateNames(boolean includeClassPackageInPath) {
        ArrayList<String> result = new ArrayList<String>();

        if (generateInterfaces) {
            result.add(getRPCInterfaceGenerator().getTemplateName(includeClassPackageInPath));
            result.add(getCustomInterfaceGenerator().getTemplateName(includeClassPackageInPath));
        }
        result.add(getRPCBaseClassGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getRPCSubClassGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getCustomBaseClassGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getCustomSubClassGenerator().getTemplateName(includeClassPackageInPath));

        return result.toArray(new String[result.size()]);
    }

    /**
     * Requires a non-null service, whose corresponding structured type becomes the generator's
     * type; only the template path and context variables are forwarded.
     */
    public ASDataManagementServiceGenerator getASDataManagementServiceGenerator() {
        ASDataManagementServiceGenerator dataManagementGenerator
                = new ASDataManagementServiceGenerator(model, service.getCorrespondingStructuredType()) {
            @Override
            protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType) {
                return ASServiceWrapperGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
            }
        };
        dataManagementGenerator.setTemplatePath(templatePath);

        for (Map.Entry<String,Object> me : contextVariables.entrySet())
            dataManagementGenerator.addContextVariable(me.getKey(), me.getValue());

        return dataManagementGenerator;
    }

    public Map<String, Set<String>> getGeneratedFilesMap() {
        // Lazy creation means callers never get null, even before generate or after it has reset
        // the field.
        if (generatedFilesMap == null) {
            generatedFilesMap = new HashMap<String, Set<String>>();
        }
        return generatedFilesMap;
    }

    public Map<String, Set<String>> getPotentiallyGeneratedFilesMap() {
        if (potentiallyGeneratedFilesMap == null) {
            potentiallyGeneratedFilesMap = new HashMap<String, Set<String>>();
        }
        return potentiallyGeneratedFilesMap;
    }

    public String getOutputPathForLastGeneration() {
        return lastOutputPath;
    }

    public void setGenerateInterfaces(boolean generateInterfaces) {
        this.generateInterfaces = generateInterfaces;
    }

    public void addContextVariable(String name, Object value) {
        contextVariables.put(name, value);
    }

    /**
     * Overridable hook; every child generator built here calls back into it, so one override
     * applies to all of them.
     */
    protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType) {
        ASTypeHelper typeHelper = new ASServiceGenTypeHelper(model, buildContext, packageMap, contextType);
        return typeHelper;
    }

    /**
     * Strategy bundling the three generators and their output paths for one kind of service, so
     * generate can run the same sequence for RPC and custom services.
     */
    private interface ServiceGenerator {
        ASServiceGenerator getInterfaceGenerator();
        String getInterfaceOutputPath(String path);
        ASServiceGenerator getBaseClassGenerator();
        String geBaseClassOutputPath(String path);
        ASServiceGenerator getSubClassGenerator();
        String getSubClassOutputPath(String path);
    }

    private ServiceGenerator getServiceGenerator() {
        // Services with a standard RPC service type get the RPC generators; all others get the
        // custom ones.
        if (ASGenerationUtils.hasStandardRPCServiceType(service)) {
            return new ServiceGenerator() {
                public ASServiceGenerator getInterfaceGenerator() {
                    return getRPCInterfaceGenerator();
                }
                public String getInterfaceOutputPath(String path) {
                    return getRPCInterfaceOutputPath(path);
                }
                public ASServiceGenerator getBaseClassGenerator() {
                    return getRPCBaseClassGenerator();
                }
                public String geBaseClassOutputPath(String path) {
                    return getRPCBaseClassOutputPath(path);
                }
                public ASServiceGenerator getSubClassGenerator() {
                    return getRPCSubClassGenerator();
                }
                public String getSubClassOutputPath(String path) {
                    return getRPCSubClassOutputPath(path);
                }
            };
        } else {
            return new ServiceGenerator() {
                public ASServiceGenerator getInterfaceGenerator() {
                    return getCustomInterfaceGenerator();
                }
                public String getInterfaceOutputPath(String path) {
                    return getCustomInterfaceOutputPath(path);
                }
                public ASServiceGenerator getBaseClassGenerator() {
                    return getCustomBaseClassGenerator();
                }
                public String geBaseClassOutputPath(String path) {
                    return getCustomBaseClassOutputPath(path);
                }
                public ASServiceGenerator getSubClassGenerator() {
                    return getCustomSubClassGenerator();
                }
                public String getSubClassOutputPath(String path) {
                    return getCustomSubClassOutputPath(path);
                }
            };
        }
    }
}
