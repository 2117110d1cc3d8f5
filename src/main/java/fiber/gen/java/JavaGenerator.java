/*
 * Generates Java code for a whole model by creating one task per entity bean, optional assembler,
 * view bean and needed service, and running each toward the same output path. Each task is built
 * fresh by a factory method that hands on the template path, output path, build context and
 * context variables held here. After each successful task, its generated and potentially generated
 * file maps are merged into this object's maps, which are created on first access. generate then
 * flattens the generated map into the caller's set, and the model must be set before that call.
 */
package fiber.gen.java;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.api.view.View;
import fiber.core.impl.BuildContextImpl;
import fiber.core.util.AnnotationsUtil;
import fiber.gen.api.ModelGeneratorTask;
import fiber.gen.api.TemplateGenerator;
import fiber.gen.java.assembler.AssemblerGenerator;
import fiber.gen.java.bean.JavaBeanGenerator;
import fiber.gen.java.bean.view.tasks.ViewBeanGeneratorTask;
import fiber.gen.java.service.JavaServiceGenerator;
import fiber.gen.java.utils.JavaGenerationUtils;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Runs every Java generator over the whole model: beans for the entities that are not
 * introspected (plus an assembler skeleton where JavaGeneration.GenerateAssembler is true on the
 * entity or the model), beans for the views, and the classes of the services that need code
 * generation. The files each one reports are merged into this task's maps. Generation stops at the
 * first failure.
 */
public class JavaGenerator implements ModelGeneratorTask, TemplateGenerator {

    protected Model model;

    /**
     * Starts as a new BuildContextImpl so tasks get a context even if setBuildContext is never
     * called; all tasks share this one instance.
     */
    protected BuildContext buildContext = new BuildContextImpl();

    protected String templatePath;

    /**
     * When set, it replaces the path passed to generate and is also handed to each task.
     */
    protected String outputPath;

    /** The path of the last generation, after the output path override. */
    protected String path;

    /** Passed to the service generators only. */
    protected boolean springIntegration = false;

    /** Copied into each task when it is created. */
    protected final Map<String, Object> contextVariables = new HashMap<String, Object>();

    /**
     * Merged from each task's generated-files map; it is set to null at the start of each generate
     * call and rebuilt on first access.
     */
    protected Map<String, Set<String>> generatedFilesMap;

    /**
     * Merged from each task's potentially-generated map; it is kept across generate calls, since
     * generate resets only the generated map.
     */
    protected Map<String, Set<String>> potentiallyGeneratedFilesMap;

    public JavaGenerator() {
    }

    /**
     * @throws IllegalStateException if the model is not set
     */
    public boolean generate(String path, Set<String> outputFileSet) {
        generatedFilesMap = null;
        if (model == null) {
            throw new IllegalStateException("model is not set");
        }
        // The path actually used is stored for runTask and getOutputPathForLastGeneration. A set
        // output path wins: generate("out") with outputPath "gen" writes to "gen".
        this.path = (outputPath != null) ? outputPath : path;

        // The && chain short-circuits: views run only when all entities succeed, and services only
        // when the views do.
        boolean result = generateEntities() && generateViews() && generateServices();
        // The set is filled even when a task failed, so files written before the failure are still
        // reported.
        GenerationUtils.flattenOutputMapIntoSet(getGeneratedFilesMap(), outputFileSet);
        return result;
    }

    public boolean generate(String path) {
        return generate(path, null);
    }

    protected boolean generateEntities() {
        for (Entity entity : model.getEntities()) {
            // Introspected entities get neither a bean nor an assembler.
            if (GenerationUtils.isIntrospectedEntity(entity)) {
                continue;
            }
            if (!runTask(getJavaBeanGenerator(entity))) {
                return false;
            }
            // The flag is read from the entity or the model. Boolean.parseBoolean treats null, or
            // any text other than "true" in any case, as false.
            String generateAssembler = AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, entity,
                    GenerationUtils.ANNOT_GROUP_JAVA_GEN, GenerationUtils.JAVA_GEN_ANNOT_GENERATE_ASSEMBLER);
            // The assembler runs only after the entity's bean succeeded, and its failure stops
            // generation just like a bean failure.
            if (Boolean.parseBoolean(generateAssembler) && !runTask(getAssemblerGenerator(entity))) {
                return false;
            }
        }
        return true;
    }

    protected boolean generateViews() {
        for (StructuredType type : model.getStructuredTypes()) {
            // Only View instances among the structured types are generated here; any other
            // structured type is skipped.
            if (type instanceof View && !runTask(getViewBeanGenerator((View) type))) {
                return false;
            }
        }
        return true;
    }

    protected boolean generateServices() {
        for (Service service : model.getServices()) {
            // Services for which isCodeGenNeededForService is false are skipped without failing.
            if (!JavaGenerationUtils.isCodeGenNeededForService(model, service)) {
                continue;
            }
            if (!runTask(getJavaServiceGenerator(service))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the task toward the path and merges its file maps into this task's maps.
     */
    private boolean runTask(ModelGeneratorTask task) {
        // A failed task returns before merging, so its file maps never reach this object's maps.
        if (!task.generate(this.path)) {
            return false;
        }
        GenerationUtils.insertSecondMapIntoPrimaryMap(getPotentiallyGeneratedFilesMap(),
                task.getPotentiallyGeneratedFilesMap());
        GenerationUtils.insertSecondMapIntoPrimaryMap(getGeneratedFilesMap(), task.getGeneratedFilesMap());
        return true;
    }

    protected JavaBeanGenerator getJavaBeanGenerator(Entity entity) {
        // Each factory method creates a new task per call, so no generator state carries from one
        // subject to the next. Context variables are copied in after the template path and build
        // context are set.
        JavaBeanGenerator result = new JavaBeanGenerator(model, entity);
        result.setTemplatePath(templatePath);
        result.setOutputPath(outputPath);
        result.setBuildContext(buildContext);
        for (Map.Entry<String, Object> me : contextVariables.entrySet()) {
            result.addContextVariable(me.getKey(), me.getValue());
        }
        return result;
    }

    protected AssemblerGenerator getAssemblerGenerator(Entity entity) {
        AssemblerGenerator result = new AssemblerGenerator(model, entity);
        result.setTemplatePath(templatePath);
        result.setOutputPath(outputPath);
        result.setBuildContext(buildContext);
        for (Map.Entry<String, Object> me : contextVariables.entrySet()) {
            result.addContextVariable(me.getKey(), me.getValue());
        }
        return result;
    }

    protected ViewBeanGeneratorTask getViewBeanGenerator(View view) {
        ViewBeanGeneratorTask result = new ViewBeanGeneratorTask(model, view);
        result.setTemplatePath(templatePath);
        result.setOutputPath(outputPath);
        result.setBuildContext(buildContext);
        for (Map.Entry<String, Object> me : contextVariables.entrySet()) {
            result.addContextVariable(me.getKey(), me.getValue());
        }
        return result;
    }

    protected JavaServiceGenerator getJavaServiceGenerator(Service service) {
        JavaServiceGenerator result = new JavaServiceGenerator(model, service);
        // Only the service task takes the Spring flag.
        result.setSpringIntegration(springIntegration);
        result.setTemplatePath(templatePath);
        result.setOutputPath(outputPath);
        result.setBuildContext(buildContext);
        for (Map.Entry<String, Object> me : contextVariables.entrySet()) {
            result.addContextVariable(me.getKey(), me.getValue());
        }
        return result;
    }

    /**
     * Sets whether the generated service classes use Spring; passed to them as the
     * "springIntegration" context variable.
     */
    public void setSpringIntegration(boolean springIntegration) {
        this.springIntegration = springIntegration;
    }

    public void addContextVariable(String name, Object value) {
        contextVariables.put(name, value);
    }

    public BuildContext getBuildContext() {
        return buildContext;
    }

    public void setBuildContext(BuildContext buildContext) {
        this.buildContext = buildContext;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getOutputPathForLastGeneration() {
        return path;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    /**
     * The templates of the bean, assembler, view bean and service tasks, in that order.
     */
    public String[] getTemplateNames(boolean includeClassPackageInPath) {
        ArrayList<String> result = new ArrayList<String>();
        // Throwaway tasks from the no-argument constructors are built only to read their template
        // names; they are never run.
        result.addAll(Arrays.asList(new JavaBeanGenerator().getTemplateNames(includeClassPackageInPath)));
        result.addAll(Arrays.asList(new AssemblerGenerator().getTemplateNames(includeClassPackageInPath)));
        result.addAll(Arrays.asList(new ViewBeanGeneratorTask().getTemplateNames(includeClassPackageInPath)));
        result.addAll(Arrays.asList(new JavaServiceGenerator().getTemplateNames(includeClassPackageInPath)));
        return result.toArray(new String[result.size()]);
    }

    public Map<String, Set<String>> getGeneratedFilesMap() {
        // Created lazily, so a caller reading the map before any generation gets an empty map
        // rather than null.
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
}
