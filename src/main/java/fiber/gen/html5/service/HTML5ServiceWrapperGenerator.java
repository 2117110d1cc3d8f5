/*
 * Generates the code for a single service of a model by handing the work to one base-class file
 * generator. Before `generate` runs, the model and service must be set. Each run does these steps
 * in order: it skips services whose annotation suppresses generation, builds the package map if it
 * is missing, and chooses the output path. It then picks the RPC or the custom generator from the
 * service type, runs it, and records the actual and potential output paths in two maps. Context
 * variables and managed-service info are copied into every generator the class creates.
 */
package fiber.gen.html5.service;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.api.ServiceGeneratorTask;
import fiber.gen.api.TemplateGenerator;
import fiber.gen.common.GenServiceInfo;
import fiber.gen.html5.HTML5ServiceFileGenerator;
import fiber.gen.html5.HTML5TypeHelper;
import fiber.gen.html5.utils.HTML5GenerationUtils;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Generator for build a wrapper class around a specific service.
 */
public class HTML5ServiceWrapperGenerator implements ServiceGeneratorTask, TemplateGenerator {

    public enum Keyword {
        commit, getDataManager, channelSet, destination, operations, serviceControl, showBusyCursor, initialized, endpoint, source, rootURL, useProxy, wsdl, service, port
    };
    /**
     * Must be non-null when `generate` runs, or that call throws `IllegalStateException`.
     */
    private Model model;

    /**
     * Must be non-null when `generate` runs, or that call throws `IllegalStateException`.
     */
    private Service service;

    private BuildContext buildContext;

    protected String templatePath;
    protected String outputPath;

    protected String interfacePath;

    /**
     * Holds the path the latest `generate` run actually used, after any `outputPath` override has
     * been applied.
     */
    protected String lastOutputPath;

    /**
     * Map of service name to GenServiceInfo for managed services.
     */
    private Map<String, GenServiceInfo> managingServiceInfo;

    /**
     * Maps type and service names to package names. It is built from the model on the first
     * `generate` that finds it null, then reused, so a later `setModel` keeps the old map unless
     * `setPackageMap` replaces it.
     */
    private Map<String, String> packageMap;

    /**
     * `generate` resets this map to null on each run, so it only ever reflects the latest run. The
     * potential-files map is never reset and keeps growing across runs.
     */
    private Map<String, Set<String>> generatedFilesMap;
    private Map<String, Set<String>> potentiallyGeneratedFilesMap;

    protected boolean generateInterfaces = false;

    /**
     * context variables used at generation time
     * 
     */
    protected final Map<String, Object> contextVariables;

    /**
     * Starts with a fresh build context and no model or service, so `setModel` and `setService`
     * must both be called before `generate`.
     */
    public HTML5ServiceWrapperGenerator() {
        buildContext = new BuildContextImpl();

        templatePath = null;
        outputPath = null;
        interfacePath = null;
        generatedFilesMap = null;
        lastOutputPath = null;
        contextVariables = new HashMap<String, Object>();
    }

    public HTML5ServiceWrapperGenerator(final Model model, final Service service) {
        this();
        this.model = model;
        this.service = service;

        // Implicit services skip the membership check. Every other non-null service must be found
        // by name in the model.
        if (service != null && !service.isImplicit() && model.getService(service.getName()) == null) {
            throw new IllegalArgumentException("model does not contain service");
        }
    }

    /**
     * Needs the model to be set already. Unlike the constructor, this grants no exemption for
     * implicit services.
     */
    public void setService(final Service service) {
        if (model.getService(service.getName()) == null) {
            throw new IllegalArgumentException("model does not contain service");
        }
        this.service = service;
    }

    @Override
    public boolean generate(final String path, final Set<String> outputFileSet) {
        // Drops the files recorded by the previous run. `getGeneratedFilesMap` recreates an empty
        // map when one is needed.
        generatedFilesMap = null;

        if (model == null) {
            throw new IllegalStateException("model is not set");
        }

        if (service == null) {
            throw new IllegalStateException("service is not set");
        }

        // A suppressed service counts as a success with nothing produced. The generated map stays
        // null and `outputFileSet` is left untouched.
        if (Boolean.parseBoolean(service.getAnnotationItem("ActionScriptGeneration", "SuppressServiceGeneration"))) {
            return true;
        }

        if (packageMap == null) {
            packageMap = HTML5GenerationUtils.buildPackageMap(model);
        }

        String usePath;
        // An output path given through `setOutputPath` takes precedence over the path argument on
        // every run.
        if (outputPath != null) {
            usePath = outputPath;
        } else {
            usePath = path;
        }
        lastOutputPath = usePath;

        final ServiceGenerator serviceGenerator = getServiceGenerator();
        // Fetches the sets for this service from both maps; the paths produced below are added
        // into them.
        final Set<String> potentialFileSet =
                GenerationUtils.getFileSetForKeyName(getPotentiallyGeneratedFilesMap(), service);
        final Set<String> fileSet = GenerationUtils.getFileSetForKeyName(getGeneratedFilesMap(), service);
        // Only an actual `Boolean.TRUE` value turns this on; the string "true" does not. When it
        // is off, the file-name prefix is disabled; when it is on, the generator keeps its own
        // default.
        final boolean useGoogleCompiler = Boolean.TRUE.equals(contextVariables.get("isGoogleClosureFriendly"));
        final HTML5ServiceFileGenerator wrapperClassGenerator = serviceGenerator.getBaseClassGenerator();
        if (!useGoogleCompiler) {
            wrapperClassGenerator.setUseFileNamePrefix(false);
        }

        // If generation fails, the method returns false before any path is recorded and before the
        // caller's set is filled.
        if (!wrapperClassGenerator.generate(serviceGenerator.geBaseClassOutputPath(usePath))) {
            return false;
        } else {
            if (wrapperClassGenerator.getPotentialGeneratedFilePath() != null) {
                potentialFileSet.add(wrapperClassGenerator.getPotentialGeneratedFilePath());
            }

            if (wrapperClassGenerator.getLastGeneratedFilePath() != null) {
                fileSet.add(wrapperClassGenerator.getLastGeneratedFilePath());
            }
        }

        // Copies every path from the generated map into the caller's set. Because that map was
        // reset at the start, only this run's files are included.
        if (outputFileSet != null) {
            GenerationUtils.flattenOutputMapIntoSet(getGeneratedFilesMap(), outputFileSet);
        }

        return true;
    }

    /**
     * Creates a new generator on each call. Context variables are copied at that moment, so later
     * `addContextVariable` calls do not reach a generator that already exists.
     */
    protected HTML5ServiceFileGenerator getRPCBaseClassGenerator() {
        final HTML5ServiceFileGenerator gen = new HTML5RPCServiceGenerator(model, service, packageMap, buildContext);
        gen.setTemplatePath(templatePath);
        gen.setManagedServicesInfo(managingServiceInfo);
        for (final Map.Entry<String, Object> entry : contextVariables.entrySet()) {
            gen.addContextVariable(entry.getKey(), entry.getValue());
        }
        return gen;
    }

    /**
     * returns the output path for the base class generator for RPC services
     * implementations may override to change the location of base class output
     */
    protected String getRPCBaseClassOutputPath(final String originalPath) {
        return originalPath;
    }

    /**
     * returns the output path for the subclass generator for RPC services
     * implementations may override to change the location of subclass output
     */
    protected String getRPCSubClassOutputPath(final String originalPath) {
        return originalPath;
    }

    /**
     * Mirrors the RPC variant but uses `HTML5CustomServiceGenerator`, which `getServiceGenerator`
     * selects for services without a standard RPC type.
     */
    protected HTML5ServiceFileGenerator getCustomBaseClassGenerator() {
        final HTML5ServiceFileGenerator gen = new HTML5CustomServiceGenerator(model, service, packageMap, buildContext);
        gen.setTemplatePath(templatePath);
        gen.setManagedServicesInfo(managingServiceInfo);
        for (final Map.Entry<String, Object> entry : contextVariables.entrySet()) {
            gen.addContextVariable(entry.getKey(), entry.getValue());
        }
        return gen;
    }

    /**
     * returns the output path for the base class generator for custom services
     * implementations may override to change the location of base class output
     */
    protected String getCustomBaseClassOutputPath(final String originalPath) {
        return originalPath;
    }

    /**
     * returns the output path for the subclass generator for custom services
     * implementations may override to change the location of subclass output
     */
    protected String getCustomSubClassOutputPath(final String originalPath) {
        return originalPath;
    }

    public BuildContext getBuildContext() {
        return buildContext;
    }

    public void setBuildContext(final BuildContext buildContext) {
        this.buildContext = buildContext;
    }

    public void setModel(final Model model) {
        this.model = model;
    }

    public void setManagedServicesInfo(final Map<String, GenServiceInfo> managedServicesInfo) {
        this.managingServiceInfo = managedServicesInfo;
    }

    public Map<String, String> getPackageMap() {
        return packageMap;
    }

    public void setPackageMap(final Map<String, String> packageMap) {
        this.packageMap = packageMap;
    }

    @Override
    public boolean generate(final String path) {
        // Passing a null set means no output paths are flattened for the caller.
        return generate(path, null);
    }

    @Override
    public void setTemplatePath(final String path) {
        templatePath = path;
    }

    @Override
    public String getTemplatePath() {
        return templatePath;
    }

    @Override
    public void setOutputPath(final String path) {
        outputPath = path;
    }

    @Override
    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Builds both generators whatever the service type, and returns two names: the RPC template
     * first, then the custom one.
     */
    public String[] getTemplateNames(final boolean includeClassPackageInPath) {
        final ArrayList<String> result = new ArrayList<String>();
        result.add(getRPCBaseClassGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getCustomBaseClassGenerator().getTemplateName(includeClassPackageInPath));

        return result.toArray(new String[result.size()]);
    }

    @Override
    public Map<String, Set<String>> getGeneratedFilesMap() {
        // Creates the map lazily; this is also the way it comes back after `generate` has reset
        // it.
        if (generatedFilesMap == null) {
            generatedFilesMap = new HashMap<String, Set<String>>();
        }
        return generatedFilesMap;
    }

    /**
     * Created lazily and never cleared, so paths from every run on this instance accumulate here.
     */
    public Map<String, Set<String>> getPotentiallyGeneratedFilesMap() {
        if (potentiallyGeneratedFilesMap == null) {
            potentiallyGeneratedFilesMap = new HashMap<String, Set<String>>();
        }
        return potentiallyGeneratedFilesMap;
    }

    public String getOutputPathForLastGeneration() {
        return lastOutputPath;
    }

    public void setGenerateInterfaces(final boolean generateInterfaces) {
        this.generateInterfaces = generateInterfaces;
    }

    public void addContextVariable(final String name, final Object value) {
        contextVariables.put(name, value);
    }

    protected HTML5TypeHelper getTypeHelper(final Model model, final BuildContext buildContext,
            final Map<String, String> packageMap, final StructuredType contextType) {
        // A protected hook that returns a new helper on each call; subclasses can override it to
        // supply another helper.
        return new HTML5ServiceGenTypeHelper(model, buildContext, packageMap, contextType);
    }

    private ServiceGenerator getServiceGenerator() {
        // Standard RPC services get the RPC generator and paths; every other service goes to the
        // custom variant. The anonymous classes call the protected hooks, so subclass overrides of
        // those hooks still take effect.
        if (HTML5GenerationUtils.hasStandardRPCServiceType(service)) {
            return new ServiceGenerator() {
                @Override
                public HTML5ServiceFileGenerator getBaseClassGenerator() {
                    return getRPCBaseClassGenerator();
                }

                @Override
                public String geBaseClassOutputPath(final String path) {
                    return getRPCBaseClassOutputPath(path);
                }

                @Override
                public String getSubClassOutputPath(final String path) {
                    return getRPCSubClassOutputPath(path);
                }
            };
        } else {
            return new ServiceGenerator() {
                @Override
                public HTML5ServiceFileGenerator getBaseClassGenerator() {
                    return getCustomBaseClassGenerator();
                }

                @Override
                public String geBaseClassOutputPath(final String path) {
                    return getCustomBaseClassOutputPath(path);
                }

                @Override
                public String getSubClassOutputPath(final String path) {
                    return getCustomSubClassOutputPath(path);
                }
            };
        }
    }

    /**
     * Bundles the generator and the output-path hooks for one kind of service, so `generate` can
     * stay the same for both kinds.
     */
    private interface ServiceGenerator {
        public HTML5ServiceFileGenerator getBaseClassGenerator();

        public String geBaseClassOutputPath(String originalPath);

        public String getSubClassOutputPath(String originalPath);
    }
}
