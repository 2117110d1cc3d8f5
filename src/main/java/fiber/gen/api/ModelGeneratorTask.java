package fiber.gen.api;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;

import java.util.Map;
import java.util.Set;

/**
 * An interface implemented by classes that generate something given a Model.
 * </p>
 * Besides the generated files maps, a task can write the names of the files it generated into a set passed to generate():
 * </p>
 * <code><pre>
 * Set<String> output = new HashSet<String>();
 * 
 * for (ModelGeneratorTask generator : generatorList) {
 *     if (!generator.generate(path, output)) {
 *     	   ...
 *     }
 * }
 * </pre></code>
 */
public interface ModelGeneratorTask
{
	/**
	 * Warnings and errors raised during generation are reported to this context.
	 */
	public BuildContext getBuildContext();

	public void setBuildContext(BuildContext buildContext);

	/**
	 * Set the model before calling generate(); ASGenerator throws IllegalStateException when it is
	 * missing.
	 */
	public void setModel(Model model);

	/**
	 * Generate toward a specified path.
	 * 
	 * @param path
	 * @return if generation was successful
	 */
	public boolean generate(String path);

	/**
	 * Generate toward a specified path, and write all generated file names into a provided output file set.
	 * 
	 * @param path
	 * @param outputFileSet the set in which generated file names can be written.
	 * @return if generation was successful
	 */
	public boolean generate(String path, Set<String> outputFileSet);

	/**
	 * Sets the desired output path. When set, this output path overrides the path passed to the generate() method.
	 * 
	 * @param path
	 */
	public void setOutputPath(String path);

	/**
	 * Returns the desired output path or null if it has not been set.
	 * 
	 * @return the desired output path
	 */
	public String getOutputPath();

	/**
	 * Obtains the path to which the last generation (the one corresponding to the last call to "generate()") took place.
	 * 
	 * @return the path of the last generation
	 */
	public String getOutputPathForLastGeneration();

	/**
	 * Describes the files which were actually generated.
	 * <p>
	 * The map returned is keyed by the name of the element for which generation was attempted, the value being a set containing
	 * relative file paths to which generated code was written.
	 * </p>
	 * 
	 * @return the generated files map.
	 */
	public Map<String, Set<String>> getGeneratedFilesMap();

	/**
	 * Describes the files which generation attempted to write, structured like the generated files map.
	 * 
	 * @return the potentially generated files map.
	 */
	public Map<String, Set<String>> getPotentiallyGeneratedFilesMap();
}
