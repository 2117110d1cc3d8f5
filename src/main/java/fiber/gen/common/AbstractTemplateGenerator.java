package fiber.gen.common;

import fiber.core.api.BuildContext;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.api.TemplateGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Basic Freemarker template generator, targets a single class.
 */
public abstract class AbstractTemplateGenerator implements TemplateGenerator {

	/** The build context */
	protected BuildContext buildContext = new BuildContextImpl();
	
	/** the template path */
	protected String templatePath;

	/** the output path for generation */
	protected String outputPath;

	/** the output path for last generation. @see {@link #getOutputPathForLastGeneration()} */
	protected String lastOutputPath;

	/** the output path for interface generation. @see {@link #getInterfaceOutputPath(String)} */
	protected String interfacePath;

	/** the package map */
	protected Map<String, String> packageMap;
	
	/** the context variables */
	protected Map<String,Object> contextVariables = new HashMap<String,Object>();
	
	/** the potentially generated file map (i.e. the partial generation check files), if not null */
	protected Map<String,Set<String>> potentiallyGeneratedFilesMap;

	/** the generated file map, if not null */
	protected Map<String,Set<String>> generatedFilesMap;

	/** indicates whether the interfaces need to be generated */
	protected boolean generateInterfaces = false;
	
	/**
	 * {@inheritDoc}
	 */
	public boolean generate(String path, Set<String> outputFileSet) {
		// create the models package map
		if(packageMap == null){
			// Built lazily once; a map set through setPackageMap, or built by an earlier call, is
			// reused.
			createPackageMap();
		}
		// Dropped on every run, so getGeneratedFilesMap returns a fresh empty map instead of
		// entries from an earlier run.
		generatedFilesMap = null;
		// This base step writes no files and always returns false.
		return false;
	}

	/**
	 * Create the package map
	 */
	protected abstract void createPackageMap();

	/**
	 * 
	 * @param path the output path for generation
	 * @return boolean true if generation happened successfully.
	 */
	public boolean generate(String path) {
		// A null output file set is passed on, so every override must accept null.
		return generate(path, null);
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
	public Map<String, String> getPackageMap() {
		return packageMap;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setPackageMap(Map<String, String> packageMap) {
		this.packageMap = packageMap;
	}

	/**
	 * Set the templatePath directory.
	 * @param templatedir the directory containing the freemarker templates.
	 */
	public void setTemplatePath(String templatedir) {
		this.templatePath = templatedir;
	}

	/**
	 * Get the templatePath directory.
	 * @return templatePath directory containing freemarker templates.
	 */
	public String getTemplatePath() {
		return templatePath;
	}

	/**
	 * Set the path for file generation
	 * @param path the output directory
	 */
	public void setOutputPath(String path) {
		this.outputPath = path;
	}

	/**
	 * Get the path for file generation.
	 * @return the output directory or null
	 */
	public String getOutputPath() {
		return this.outputPath;
	}

	/**
	 * Get the path for interface generation
	 * @param originalPath the original output path
	 */
	public String getInterfaceOutputPath(String originalPath) {
		// Interfaces go to the normal output path unless a separate interface path was set.
		return (interfacePath != null)? interfacePath : originalPath;
	}
	/**
	 * Set the path for interface generation.
	 * @param path the output directory
	 */
	public void setInterfaceOutputPath(String path) {
		this.interfacePath = path;
	}

	/** {@inheritDoc} */
	public Map<String,Set<String>> getGeneratedFilesMap(){
		// Created on demand so callers never get null; generate clears it again.
		if(generatedFilesMap == null){
			generatedFilesMap = new HashMap<String,Set<String>>();
		}
		return generatedFilesMap;
	}
	
	/** {@inheritDoc} */
	public Map<String,Set<String>> getPotentiallyGeneratedFilesMap() {
		// Unlike the generated files map, generate never clears this one, so entries collect
		// across runs.
		if(potentiallyGeneratedFilesMap == null){
			potentiallyGeneratedFilesMap = new HashMap<String,Set<String>>();
		}
		return potentiallyGeneratedFilesMap;
	}

	/** {@inheritDoc} */
	public String getOutputPathForLastGeneration() {
		return lastOutputPath;
	}

	/** {@inheritDoc} */
	public void setGenerateInterfaces(boolean generateInterfaces) {
		this.generateInterfaces = generateInterfaces;
	}

	/** {@inheritDoc} */
	public void addContextVariable(String name, Object value){
		contextVariables.put(name, value);
	}

}
