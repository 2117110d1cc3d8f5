package fiber.gen.java.assembler;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.api.EntityGeneratorTask;
import fiber.gen.api.TemplateGenerator;
import fiber.gen.java.JavaClassGenerator;
import fiber.gen.java.utils.JavaGenerationUtils;
import fiber.gen.util.GenerationUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Task that generates one assembler skeleton class for an entity by delegating to
 * JavaAssemblerSkeletonGenerator. It records written and potential file paths under the entity's
 * key.
 */
public class AssemblerGenerator implements EntityGeneratorTask, TemplateGenerator {

	/**
	 * model which owns the types to be generated
	 */
	protected Model model;
	/** 
	 * entity to be processed by this generator
	 */
	protected Entity entity;
	/**
	 * context within which this code generation task is being executed
	 */
	protected BuildContext buildContext = new BuildContextImpl();
	/**
	 * path to template to use in lieu of default, may be <code>null</code>
	 */
	protected String templatePath;
	/**
	 * path to output to instead of default output path for underlying generators, may be
	 * <code>null</code>
	 */
	protected String outputPath;
	/**
	 * map of package names (values) for qualified class names (keys)
	 */
	protected Map<String, String> packageMap;
	/**
	 * output path used by the last generation
	 */
	protected String lastOutputPath;

	/**
	 * map of variables to put into context for processing of each template
	 */
	protected Map<String, Object> contextVariables = new HashMap<String, Object>();

	/**
	 * Both file maps are created on first use by their getters, so read them through the getters
	 * and not the fields.
	 */
	private Map<String, Set<String>> potentiallyGeneratedFilesMap;
	private Map<String, Set<String>> generatedFilesMap = null;

	/**
	 * Create a new instance with initial state.
	 * {@link #setModel}, {@link #setEntity}, {@link #setTemplatePath} and
	 * {@link #setOutputPath} must be called as a bare minimum before this task
	 * can perform a correct generation.
	 */
	public AssemblerGenerator() {
		super();
		this.potentiallyGeneratedFilesMap = null;
		this.lastOutputPath = null;
	}

	/**
	 * Create a new instance for type which will be owned by
	 * <code>model</code>.
	 * 
	 * @param model owning model, cannot be <code>null</code>
	 * @param entity to be processed by this generator, cannot be <code>null</code> and
	 *            must be contained in <code>model</code>
	 */
	public AssemblerGenerator(Model model, Entity entity) {
		this();
		this.model = model;
		this.entity = entity;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean generate(String path) {
		return generate(path, null);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean generate(String path, Set<String> outputFileSet) {
		// Runs first, so a missing model or entity fails before the package map is built or any
		// file is written.
		validateEntity();
		this.packageMap = JavaGenerationUtils.buildPackageMap(this.model, "JavaGeneration");
		// A configured outputPath always overrides the path argument.
		if (this.outputPath != null) {
			path = this.outputPath;
		}
		// Recorded before generation, so it is set even when generation then fails.
		this.lastOutputPath = path;

		JavaClassGenerator assemblerGenerator = getSkeletonAssemblerGenerator(this.entity);
		boolean result = assemblerGenerator.generate(path);
		// The file sets change only when generation succeeded and reported a written file.
		if (result && assemblerGenerator.getLastGeneratedFilePath() != null) {
			Set<String> potentialFileSet = GenerationUtils.getFileSetForKeyName(
					getPotentiallyGeneratedFilesMap(), this.entity);
			Set<String> fileSet = GenerationUtils.getFileSetForKeyName(getGeneratedFilesMap(),
					this.entity);
			if (assemblerGenerator.getPotentialGeneratedFilePath() != null) {
				potentialFileSet.add(assemblerGenerator.getPotentialGeneratedFilePath());
			}
			if (assemblerGenerator.getLastGeneratedFilePath() != null) {
				fileSet.add(assemblerGenerator.getLastGeneratedFilePath());
			}

		}

		// The whole map is passed, so paths recorded by earlier generate calls on this instance
		// are included too.
		if (outputFileSet != null) {
			GenerationUtils.flattenOutputMapIntoSet(getGeneratedFilesMap(), outputFileSet);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public BuildContext getBuildContext() {
		return buildContext;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setBuildContext(BuildContext buildContext) {
		this.buildContext = buildContext;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setModel(Model model) {
		this.model = model;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setEntity(Entity entity) {
		// Validates at once, so setModel must be called before setEntity or an
		// IllegalStateException is thrown.
		this.entity = entity;
		validateEntity();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setTemplatePath(String templatedir) {
		this.templatePath = templatedir;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getTemplatePath() {
		return this.templatePath;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setOutputPath(String path) {
		this.outputPath = path;
	}

	public String getOutputPath() {
		return this.outputPath;
	}

	/**
	 * Builds a new generator on each call with the current packageMap, which is null until
	 * generate has run. Every context variable is copied into it.
	 */
	protected JavaClassGenerator getSkeletonAssemblerGenerator(Entity entity) {
		JavaClassGenerator generator = new JavaAssemblerSkeletonGenerator(this.model, entity,
				this.packageMap, this.buildContext);
		generator.setTemplatePath(this.templatePath);
		for (Map.Entry<String, Object> me : this.contextVariables.entrySet()) {
			generator.addContextVariable(me.getKey(), me.getValue());
		}
		return generator;
	}

	/**
	 * Test to see whether or not <code>entity</code> is a valid entity for
	 * this task. This method returns success if <code>entity</code> can be
	 * obtained from the given model via a direct call to
	 * {@link Model#getEntity(String)}. If this method determines
	 * <code>entity</code> to be invalid then an
	 * {@link IllegalArgumentException} will be thrown.
	 * 
	 * @throws IllegalStateException if model is <code>null</code>
	 * @throws IllegalStateException if entity is <code>null</code>
	 * @throws IllegalArgumentException if given model cannot find entity
	 */
	protected void validateEntity() {
		if (this.model == null) {
			throw new IllegalStateException("model cannot be null");
		}
		if (this.entity == null) {
			throw new IllegalStateException("entity cannot be null");
		}
		Entity modelEntity = this.model.getEntity(this.entity.getName());
		// The model's entity with the same name must also be equal to this one. A same-named
		// entity that is not equal is rejected.
		if (modelEntity != null && modelEntity.equals(this.entity)) {
			return;
		}
		throw new IllegalArgumentException("model does not contain entity");
	}

	/**
	 * {@inheritDoc}
	 */
	public String[] getTemplateNames(boolean includeClassPackageInPath) {
		// A null entity is enough here because only the template name is read; the skeleton
		// generator then sets no filename.
		return (new String[] { getSkeletonAssemblerGenerator(null).getTemplateName(
				includeClassPackageInPath) });
	}

	/**
	 * {@inheritDoc}
	 */
	public Map<String, Set<String>> getGeneratedFilesMap() {
		if (this.generatedFilesMap == null) {
			this.generatedFilesMap = new HashMap<String, Set<String>>();
		}
		return this.generatedFilesMap;
	}

	/**
	 * {@inheritDoc}
	 */
	public Map<String, Set<String>> getPotentiallyGeneratedFilesMap() {
		if (this.potentiallyGeneratedFilesMap == null) {
			this.potentiallyGeneratedFilesMap = new HashMap<String, Set<String>>();
		}
		return this.potentiallyGeneratedFilesMap;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getOutputPathForLastGeneration() {
		return this.lastOutputPath;
	}

	/**
	 * {@inheritDoc}
	 */
	public void addContextVariable(String name, Object value) {
		this.contextVariables.put(name, value);
	}
}
