/*
 * Adds a structured type to the model-based generator task and checks that the type belongs to
 * that model. The type is validated when set. generate refuses to run without a type before
 * passing on to the model check and the base generation.
 */
package fiber.gen.common;

import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.gen.api.StructuredTypeGeneratorTask;

import java.util.Set;

/**
 * An abstract implementation of {@link StructuredTypeGeneratorTask}
 */
public abstract class AbstractStructuredTypeGeneratorTask extends
		AbstractModelGeneratorTask implements StructuredTypeGeneratorTask {

	/** The structured type */
	protected StructuredType type;
	
	/**
	 * Constructor
	 */
	public AbstractStructuredTypeGeneratorTask() {
		super();
	}

	/**
	 * Constructor
	 * @param model the data model
	 * @param type the structured type
	 */
	public AbstractStructuredTypeGeneratorTask(Model model, StructuredType type) {
		super(model);
		// A null type is skipped, so one can be supplied later. The model must already be assigned
		// by super(model), or setStructuredType throws.
		if( type != null ){
			setStructuredType(type);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean generate(String path, Set<String> outFiles) {
		// check structured type
		if( type == null ){
			throw new IllegalStateException("type is not set");
		}		
		return super.generate(path, outFiles);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setStructuredType(StructuredType type) {
		if( model == null || type == null ){
			// When both are missing, the message names the model.
			throw new IllegalStateException( ((model == null)? "model" : "type") + " must be set");
		}
		StructuredType modelType = model.getStructuredType(type.getName());
		// The model must return an equal type for this name, so a same-named type from another
		// model is rejected.
		if( modelType == null || !modelType.equals(type)){
			throw new IllegalArgumentException("model does not contain type");
		}
		this.type = type;
	}

}
