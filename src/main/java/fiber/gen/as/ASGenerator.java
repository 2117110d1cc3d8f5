/*
 * Generates ActionScript for a whole Model by running one generator per model element against a
 * single output path. generate first builds a package map. It then runs value-object and
 * offline-adapter generators over types and entities, followed by explicit and implicit
 * service-wrapper generators. Each sub-generator is created with this task's template path,
 * interface settings and context variables, and receives the shared build context and package map.
 * Each sub-generator's file maps are merged into this task's two maps. The steps are chained with
 * &&, so the first failing sub-generator ends the run. A model must be set through the constructor
 * or setModel before generate, or it throws IllegalStateException.
 */
package fiber.gen.as;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.api.ModelGeneratorTask;
import fiber.gen.api.TemplateGenerator;
import fiber.gen.as.offline.OfflineAdapterGenerator;
import fiber.gen.as.utils.ASGenerationUtils;
import fiber.gen.as.vo.ASValueObjectGenerator;
import fiber.gen.as.wrapper.ASDataManagementServiceGenerator;
import fiber.gen.as.wrapper.ASServiceGenTypeHelper;
import fiber.gen.as.wrapper.ASServiceWrapperGenerator;
import fiber.gen.common.GenServiceInfo;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ASGenerator implements ModelGeneratorTask, TemplateGenerator {

    /**
     * Required by generate; verifyModelIsSet rejects a null model before any output work starts.
     */
    protected Model model;

    /**
     * Defaults to a fresh BuildContextImpl, so the task works without setBuildContext. The same
     * instance is handed to every sub-generator, so errors they report land in one count.
     */
    protected BuildContext buildContext = new BuildContextImpl();

    /**
     * Copied onto each sub-generator as it is created; null is passed through as is.
     */
    protected String templatePath = null;

    /**
     * Given to sub-generators as their interface output path. getInterfaceOutputPath falls back to
     * outputPath when this is null.
     */
    protected String interfacePath = null;

    /**
     * When non-null, takes the place of the path argument of generate.
     */
    protected String outputPath = null;

    /**
     * Rebuilt by createPackageMap on every generate call and shared by all sub-generators of that
     * run.
     */
    protected Map<String, String> packageMap;

    /**
     * Effective output path of the most recent generate, after any outputPath override.
     */
    protected String path;

    /**
     * Keyed by element name, holding relative file paths. It is created lazily by
     * getGeneratedFilesMap and filled by merging sub-generator maps.
     */
    protected Map<String, Set<String>> generatedFilesMap;

    /**
     * Same layout as generatedFilesMap, but holds the paths each sub-generator attempted to write.
     */
    protected Map<String, Set<String>> potentiallyGeneratedFilesMap;

    /**
     * Indicate whether this generator should generate interfaces
     */
    protected boolean generateInterfaces = false;

    /**
     * Copied into every sub-generator when the getXxxGenerator factories build it. Variables must
     * therefore be added before generate to reach that run's generators.
     */
    protected final Map<String, Object> contextVariables = new HashMap<String, Object>();

    /**
     * Leaves the model null; setModel must be called before generate.
     */
    public ASGenerator() {
    }

    public ASGenerator(Model model) {
        this();
        this.model = model;
    }

    /**
     * Order matters here: file maps are reset, the model is checked, the path is resolved, and the
     * package map is built before any sub-generator runs, because every sub-generator is given
     * this.path and this.packageMap.
     */
    @Override
    public boolean generate(String path, Set<String> outputFileSet) {
        // Both file maps are cleared; the next access creates a fresh, empty one.
        resetGeneratedFiles(); //Always reset the list first prior to generating new values
        
        verifyModelIsSet();
        this.path = replacePathWithOutputPathIfSet(path);
        createPackageMap();

        // Generate all type terms according to the model
        boolean result = generateEntityObjects() && generateServiceObjects();

        //Populate the outputFileSet
        GenerationUtils.flattenOutputMapIntoSet(getGeneratedFilesMap(), outputFileSet);

        // On failure, the output set still holds the files recorded by steps that completed before
        // the failing one.
        return result;
    }
    
    /**
     * The fields are replaced rather than emptied, so a map returned to a caller by an earlier run
     * keeps its contents.
     */
    private void resetGeneratedFiles() {
        this.generatedFilesMap = null;
        this.potentiallyGeneratedFilesMap = null;
    }

    /**
     * Checked after the reset, so a failed call still leaves empty file maps behind.
     */
    private void verifyModelIsSet() {
        if (model == null) {
            throw new IllegalStateException("model is not set");
        }
    }

    /**
     * Example: with outputPath "out" and argument "build", generation writes under "out"; with
     * outputPath null it writes under "build".
     */
    private String replacePathWithOutputPathIfSet(String path) {
        return (outputPath != null) ? outputPath : path;
    }

    /**
     * A new resolver is made on each call; a subclass can override this to change how package
     * names are derived for the whole run.
     */
    public ActionScriptPackageNameResolver getPackageNameResolver() {
        return new ASPackageNameResolver();
    }

    protected void createPackageMap() {
        packageMap = ASGenerationUtils.buildPackageMap(getPackageNameResolver(), model);
    }

    /**
     * Returns true without generating anything when suppressed. Otherwise value objects run first,
     * and offline adapters run only if every value object succeeded.
     */
    protected boolean generateEntityObjects() {
        return entityGenerationSuppressed() || (generateValueObjects() && generateOfflineAdapters());
    }

    private boolean entityGenerationSuppressed() {
        // Boolean.parseBoolean yields true only for "true" in any letter case. A missing
        // annotation (null) or any other value leaves generation on.
        return Boolean.parseBoolean(model.getAnnotationItem("ActionScriptGeneration", "SuppressTypeGeneration"));
    }

    /**
     * Same pattern as entity generation: explicit wrappers run first, and implicit wrappers run
     * only if all explicit ones succeed.
     */
    protected boolean generateServiceObjects() {
        return serviceGenerationSuppressed() || (generateExplicitServiceWrappers() && generateImplicitServiceWrappers());
    }

    private boolean serviceGenerationSuppressed() {
        return Boolean.parseBoolean(model.getAnnotationItem("ActionScriptGeneration", "SuppressServiceGeneration"));
    }

    /**
     * The managing-service info is built once and handed to every explicit service wrapper.
     */
    protected boolean generateExplicitServiceWrappers() {
        // Generate the services info first
        Map<String, GenServiceInfo> managingServiceInfo = ASGenerationUtils.getInstance().buildManagingServiceInfo(model, buildContext);
        // The build context is shared, so errors reported earlier in the run, or in earlier runs
        // on the same context, also make this step return false.
        if (buildContext.getErrorCount() > 0) {
            return false;
        }

        // Generate all services according to the model
        for (Service service : model.getServices()) {
            ASServiceWrapperGenerator asServiceWrapperGenerator = this.getASServiceWrapperGenerator(service);
            asServiceWrapperGenerator.setManagedServicesInfo(managingServiceInfo);
            asServiceWrapperGenerator.setPackageMap(this.packageMap);
            asServiceWrapperGenerator.setBuildContext(this.buildContext);

            // Generate the service
            if (!asServiceWrapperGenerator.generate(this.path)) {
                // Services generated before the failing one have already merged their files into
                // the maps.
                return false;
            }

            // Both maps are merged after every successful service, so earlier entries under the
            // same keys are combined by insertSecondMapIntoPrimaryMap.
            GenerationUtils.insertSecondMapIntoPrimaryMap(getPotentiallyGeneratedFilesMap(), asServiceWrapperGenerator
                    .getPotentiallyGeneratedFilesMap());
            GenerationUtils.insertSecondMapIntoPrimaryMap(getGeneratedFilesMap(), asServiceWrapperGenerator.getGeneratedFilesMap());
        }

        return true;
    }

    /**
     * Runs only for types where ASGenerationUtils.serverTypeIsLCDS is true; other types produce no
     * implicit service. Unlike the explicit wrappers, no managing-service info is passed.
     */
    protected boolean generateImplicitServiceWrappers() {
        // Generate all implicit services according to the model
        for (StructuredType type : model.getStructuredTypes()) {
            if (ASGenerationUtils.serverTypeIsLCDS(type)) {
                ASDataManagementServiceGenerator dataManagementServiceGenerator = getASImplicitServiceGenerator(type);

                dataManagementServiceGenerator.setBuildContext(this.buildContext);
                dataManagementServiceGenerator.setPackageMap(this.packageMap);
                if (!dataManagementServiceGenerator.generate(this.path)) {
                    return false;
                }

                GenerationUtils.insertSecondMapIntoPrimaryMap(getPotentiallyGeneratedFilesMap(), dataManagementServiceGenerator
                        .getPotentiallyGeneratedFilesMap());
                GenerationUtils.insertSecondMapIntoPrimaryMap(getGeneratedFilesMap(), dataManagementServiceGenerator
                        .getGeneratedFilesMap());
            }
        }

        return true;
    }

    protected boolean generateValueObjects() {
        // Generate all structured Types according to the model
        for (StructuredType type : this.model.getStructuredTypes()) {
            // Generate the ValueObject/type itself
            ASValueObjectGenerator asvoGenerator = this.getASValueObjectGenerator(type);
            asvoGenerator.setBuildContext(this.buildContext);
            asvoGenerator.setPackageMap(this.packageMap);
            // Turned off for each value object; wrappers for all model services come from
            // generateServiceObjects instead.
            asvoGenerator.setGenerateReferencedServices(false);

            if (!asvoGenerator.generate(this.path)) {
                return false;
            }

            GenerationUtils.insertSecondMapIntoPrimaryMap(getPotentiallyGeneratedFilesMap(), asvoGenerator
                    .getPotentiallyGeneratedFilesMap());
            GenerationUtils.insertSecondMapIntoPrimaryMap(getGeneratedFilesMap(), asvoGenerator.getGeneratedFilesMap());

        }

        return true;
    }

    /**
     * Runs only for entities whose GenerateOfflineAdapter annotation parses as true. Files are
     * recorded from the adapter's single-path getters under the entity's key, not by merging maps.
     */
    protected boolean generateOfflineAdapters() {
        // Generate the offline adapters for entities annotated with GenerateOfflineAdapter
        for (Entity entity : this.model.getEntities()) {
            String generateOfflineAdapter = entity.getAnnotationItem("ActionScriptGeneration", "GenerateOfflineAdapter");

            if (Boolean.parseBoolean(generateOfflineAdapter)) {
                OfflineAdapterGenerator offlineGen = this.getOfflineAdapterGenerator(entity);

                offlineGen.setPackageMap(packageMap);
                offlineGen.setBuildContext(buildContext);

                if (!offlineGen.generate(this.path)) {
                    return false;
                }

                // getFileSetForKeyName supplies the set stored under the entity's key in each map,
                // and the paths are then added to it.
                Set<String> potentialFileSet = GenerationUtils.getFileSetForKeyName(getPotentiallyGeneratedFilesMap(), entity);
                Set<String> fileSet = GenerationUtils.getFileSetForKeyName(getGeneratedFilesMap(), entity);

                // The null checks keep null out of the sets. A potential path can be present while
                // the last generated path is null, so the two maps can differ for an entity.
                if (offlineGen.getPotentialGeneratedFilePath() != null) {
                    potentialFileSet.add(offlineGen.getPotentialGeneratedFilePath());
                }
                if (offlineGen.getLastGeneratedFilePath() != null) {
                    fileSet.add(offlineGen.getLastGeneratedFilePath());
                }
            }
        }

        return true;
    }

    /**
     * The anonymous subclass routes getTypeHelper back to this task, so overriding getTypeHelper
     * in an ASGenerator subclass changes the helper used by this generator and by the two service
     * generators.
     */
    public ASValueObjectGenerator getASValueObjectGenerator(final StructuredType type) {
        ASValueObjectGenerator result = new ASValueObjectGenerator(this.model, type) {
            @Override
            protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap,
                    StructuredType contextType) {
                return ASGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
            }
        };

        result.setTemplatePath(this.templatePath);
        result.setGenerateInterfaces(this.generateInterfaces);
        result.setInterfaceOutputPath(this.interfacePath);

        // Entries are copied one by one; variables added to this task later do not reach an
        // already-built generator.
        for (Map.Entry<String, Object> me : this.contextVariables.entrySet()) {
            result.addContextVariable(me.getKey(), me.getValue());
        }

        return result;
    }

    public ASServiceWrapperGenerator getASServiceWrapperGenerator(final Service service) {
        ASServiceWrapperGenerator result = new ASServiceWrapperGenerator(this.model, service) {
            @Override
            protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap,
                    StructuredType contextType) {
                return ASGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
            }
        };

        result.setTemplatePath(this.templatePath);
        result.setGenerateInterfaces(this.generateInterfaces);
        result.setRPCInterfaceOutputPath(this.interfacePath);

        for (Map.Entry<String, Object> me : this.contextVariables.entrySet()) {
            result.addContextVariable(me.getKey(), me.getValue());
        }

        return result;
    }

    public ASDataManagementServiceGenerator getASImplicitServiceGenerator(final StructuredType type) {
        ASDataManagementServiceGenerator result = new ASDataManagementServiceGenerator(this.model, type) {
            @Override
            protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap,
                    StructuredType contextType) {
                return ASGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
            }
        };

        result.setTemplatePath(this.templatePath);
        result.setGenerateInterfaces(this.generateInterfaces);
        result.setInterfaceOutputPath(this.interfacePath);

        for (Map.Entry<String, Object> me : this.contextVariables.entrySet()) {
            result.addContextVariable(me.getKey(), me.getValue());
        }
        return result;
    }

    /**
     * Unlike the other three factories, this one sets only the template path and context
     * variables. Its type helper is not routed through this task's getTypeHelper.
     */
    public OfflineAdapterGenerator getOfflineAdapterGenerator(final Entity entity) {
        OfflineAdapterGenerator result = new OfflineAdapterGenerator(this.model, entity, null, null);

        result.setTemplatePath(this.templatePath);

        for (Map.Entry<String, Object> me : this.contextVariables.entrySet()) {
            result.addContextVariable(me.getKey(), me.getValue());
        }

        return result;
    }

    @Override
    public BuildContext getBuildContext() {
        return this.buildContext;
    }

    @Override
    public void setBuildContext(BuildContext buildContext) {
        this.buildContext = buildContext;
    }

    @Override
    public void setModel(Model model) {
        this.model = model;
    }

    @Override
    public boolean generate(String path) {
        // Passes a null output set, so callers of this form rely on getGeneratedFilesMap for
        // results.
        return this.generate(path, null);
    }

    @Override
    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    @Override
    public String getOutputPath() {
        return this.outputPath;
    }

    public String getInterfaceOutputPath() {
        // Falls back to outputPath when no interface path is set; both may be null.
        return this.interfacePath != null ? this.interfacePath : this.outputPath;
    }

    public void setInterfaceOutputPath(String path) {
        this.interfacePath = path;
    }

    public void setTemplatePath(String path) {
        this.templatePath = path;
    }

    public String getTemplatePath() {
        return this.templatePath;
    }

    /**
     * Builds throwaway generators with null elements only to ask for their template names. Names
     * are listed in the order value object, service wrapper, implicit service, offline adapter,
     * and duplicates are kept.
     */
    public String[] getTemplateNames(boolean includeClassPackageInPath) {
        ArrayList<String> result = new ArrayList<String>();

        result.addAll(Arrays.asList(getASValueObjectGenerator(null).getTemplateNames(includeClassPackageInPath)));
        result.addAll(Arrays.asList(getASServiceWrapperGenerator(null).getTemplateNames(includeClassPackageInPath)));
        result.addAll(Arrays.asList(getASImplicitServiceGenerator(null).getTemplateNames(includeClassPackageInPath)));
        result.addAll(Arrays.asList(getOfflineAdapterGenerator(null).getTemplateNames(includeClassPackageInPath)));
        return result.toArray(new String[result.size()]);
    }

    @Override
    public Map<String, Set<String>> getGeneratedFilesMap() {
        // Lazily created, so a null field left by resetGeneratedFiles becomes a fresh empty map on
        // first access.
        if (generatedFilesMap == null) {
            generatedFilesMap = new HashMap<String, Set<String>>();
        }
        return generatedFilesMap;
    }

    @Override
    public Map<String, Set<String>> getPotentiallyGeneratedFilesMap() {
        if (potentiallyGeneratedFilesMap == null) {
            potentiallyGeneratedFilesMap = new HashMap<String, Set<String>>();
        }
        return potentiallyGeneratedFilesMap;
    }

    @Override
    public String getOutputPathForLastGeneration() {
        // Null until generate has run; afterwards it is the path that outputPath may have
        // replaced.
        return this.path;
    }

    /**
     * Protected, so only subclasses can switch interfaces on; the flag is read when each
     * sub-generator is created.
     */
    protected void setGenerateInterfaces(boolean generateInterfaces) {
        this.generateInterfaces = generateInterfaces;
    }

    public void addContextVariable(String name, Object value) {
        // A later call with the same name replaces the earlier value.
        this.contextVariables.put(name, value);
    }

    /**
     * Default factory for all helpers handed out through the anonymous sub-generator overrides.
     */
    protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap,
            StructuredType contextType) {
        return new ASServiceGenTypeHelper(model, buildContext, packageMap, contextType);
    }
}
