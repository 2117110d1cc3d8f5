package fiber.gen.common;

import fiber.core.api.Model;
import fiber.gen.api.ModelGeneratorTask;
import fiber.gen.as.ASPackageNameResolver;
import fiber.gen.as.utils.ASGenerationUtils;

import java.util.Set;

/**
 * A basic implementation of {@link ModelGeneratorTask}
 */
public abstract class AbstractModelGeneratorTask extends
		AbstractTemplateGenerator implements ModelGeneratorTask {

	/** The model */
	protected Model model;
	
	/**
	 * Constructor
	 */
	public AbstractModelGeneratorTask() {
	}

	/**
	 * Constructor
	 * @param model the data model
	 */
	public AbstractModelGeneratorTask(Model model) {
		this();
		this.model = model;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean generate(String path, Set<String> outFiles) {
		// check model
		if( model == null ){
			// Checked before the base step, because the base step may call createPackageMap, which
			// reads the model.
			throw new IllegalStateException("model is not set");
		}
		return super.generate(path, outFiles);
	}
	
	@Override
	/**
	 * Default implementation to create an ActionScript package map for the model
	 */
	protected void createPackageMap(){
		// Called only while packageMap is null, so a map given through setPackageMap takes
		// precedence over this one.
		packageMap = ASGenerationUtils.buildPackageMap(new ASPackageNameResolver(),model);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setModel(Model model) {
		this.model = model;
	}

}
