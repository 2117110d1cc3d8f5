package fiber.gen.java.bean;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.api.StructuredTypeGeneratorTask;
import fiber.gen.api.TemplateGenerator;
import fiber.gen.util.GenerationUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Shared state and accessors for tasks that generate beans from a structured type. Subclasses
 * supply the check that the model contains the type.
 */
public abstract class StructuredTypeBeanGeneratorTask implements StructuredTypeGeneratorTask,
		TemplateGenerator {
	/** 
	 * type to be processed by this generator
	 */
	protected StructuredType type;
	/**
	 * model which owns the types to be generated
	 */
	protected Model model;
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
	protected String lastOutputPath = null;

	/**
	 * map of variables to put into context for processing of each template
	 */
	protected Map<String, Object> contextVariables = new HashMap<String, Object>();

	/**
	 * Created on first use by getPotentiallyGeneratedFilesMap, so read it through the getter even
	 * though subclasses can see the field.
	 */
	protected Map<String, Set<String>> potentiallyGeneratedFilesMap = null;
	private Map<String, Set<String>> generatedFilesMap = null;

	/**
	 * No validation here; subclasses that override this may validate.
	 */
	public void setStructuredType(StructuredType type) {
		this.type = type;
	}
	
	/**
	 * Test to see whether or not <code>type</code> is a valid type for
	 * this task. 
	 * 
	 * @throws IllegalStateException if model is <code>null</code>
	 * @throws IllegalStateException if type is <code>null</code>
	 * @throws IllegalArgumentException if given type is an introspected entity
	 */
	protected void validateStructuredType() {
		// Checks run in order: model, type, model membership, then introspection. This lets
		// validateModelContainsType assume model and type are non-null.
		if (this.model == null) {
			throw new IllegalStateException("model cannot be null");
		}
		if (this.type == null) {
			throw new IllegalStateException("type cannot be null");
		}
		
		validateModelContainsType();
		// Introspected types are rejected even when the model contains them.
		if (GenerationUtils.isIntrospectedEntity(this.type)) {
			throw new IllegalArgumentException("introspected type code generation is not supported");
		}
	}
	
	/**
	 * Test to see whether or not <code>model</code> contains the
	 * subclass specific type instance. 
	 * 
	 */
	protected abstract void validateModelContainsType();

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
	 * {@inheritDoc}
	 */
	public Map<String, Set<String>> getGeneratedFilesMap() {
		if (this.generatedFilesMap == null) { 
			this.generatedFilesMap = new HashMap<String, Set<String>> ();
		}
		return this.generatedFilesMap;
	}

	/**
	 * {@inheritDoc}
	 */
	public Map<String, Set<String>> getPotentiallyGeneratedFilesMap() {
		if (this.potentiallyGeneratedFilesMap == null) {
			this.potentiallyGeneratedFilesMap = new HashMap<String, Set<String>> ();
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
