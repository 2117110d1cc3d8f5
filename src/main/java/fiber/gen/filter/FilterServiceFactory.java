package fiber.gen.filter;

import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.type.StructuredType;
import fiber.core.api.view.View;
import fiber.gen.filter.view.ViewJpqlGenerator;
import fiber.gen.util.GenerationUtils;

/**
 * <p>
 * The factory class used to obtain new FilterService instances.
 * </p>
 */
public class FilterServiceFactory {

	/**
	 * Static Strings used to provide exceptions messages.
	 */
	public static final String NULL_STRUCTURED_TYPE_ERROR = "FilterService cannot be created with null StructuredType.";
	public static final String CLASS_NOT_FOUND = "FilterService cannot load query generator class: ";
	
	/**
	 * Default query generator classes.
	 */
	public static final String ENTITY_DEFAULT_GENERATOR = "fiber.gen.filter.JpqlGenerator"; 
	/**
	 * Both default names are resolved by reflection, so moving or renaming those classes fails
	 * only at run time, with CLASS_NOT_FOUND.
	 */
	public static final String VIEW_DEFAULT_GENERATOR = "fiber.gen.filter.view.ViewJpqlGenerator" ; 
	
	public FilterServiceFactory() {
		super();
	}

	
	/**
	 * Creates a new FilterService for either an Entity Type or a View Type.
	 * 
	 * @param model Model instance
	 * @param type Structured Type instance
	 * @param loader Class loader to be used for loading the query generator class.
	 * @return A new FilterService instance.
	 * @throws FilterServiceException
	 */
	public FilterService newFilterService(Model model, StructuredType type,
			ClassLoader loader) {

		// verify that the type exists in the model
		GenerationUtils.validateModelContainsDefinition(model, type,
				"FilterService cannot be created: ");
		
		// determine the FilterQueryGenerator
        String queryGeneratorClassName = determineQueryGeneratorClassName(model, type);


		// create a query generator instance
		Class<?> queryGeneratorClass = determineQueryGeneratorClass(
				queryGeneratorClassName, loader);

    	Object queryGeneratorObject = null;
		try {
			// Needs a public no-argument constructor; any exception, including one thrown by the
			// constructor, is wrapped, and only its message is carried over.
			queryGeneratorObject = queryGeneratorClass.newInstance();
		} catch (Exception e) {
			throw new FilterServiceException( 
					"Error loading QueryGenerator class for "+
					( type.isEntity() ? "entity" : "view")+
					" \"" + type.getName() + "\". " +
					"The class must have a public no-argument constructor. " +
					"Original Exception: " + e.getMessage()
					);
		}

    	// create filter service and query generator
        FilterService filterService = ( type.isEntity() ? 
        		       createServiceForEntity(model, (Entity)type, queryGeneratorObject)
        	          : createServiceForView(model, (View)type, queryGeneratorObject)
        	          );
		
		return filterService;
	}


	/**
	 * Determines the FilterQueryGenerator class that must be used for generating queries.
	 * The class is determined by the following hierarchy:
	 * <ol>
	 * <li>Structured type's "DMS.QueryGeneratorClass" metadata item</li>
	 * <li>If the structured type is an Entity then model's "DMS.EntityQueryGeneratorClass" 
	 *     metadata item, else model's "DMS.ViewQueryGeneratorClass" metadata item</li>
	 * <li>If the structured type is an Entity then {@value #ENTITY_DEFAULT_GENERATOR}, else 
	 * {@value #VIEW_DEFAULT_GENERATOR}</li>
	 * </ol>
	 *  
	 * @param model the data model instance
	 * @param type the structured type instance
	 * @return the fully qualified name of the FilterQueryGenerator to be used
	 */
	private String determineQueryGeneratorClassName(Model model,
			StructuredType type) {
		
		// look for structured type level QueryGeneratorClass
		String queryGeneratorClassName = type.getAnnotationItem("DMS","QueryGeneratorClass");
		
		// Check model for entity or view level value
		if (queryGeneratorClassName == null) {
			// The model-level key depends on the kind of type: EntityQueryGeneratorClass for
			// entities, ViewQueryGeneratorClass for views.
			queryGeneratorClassName = (type.isEntity() ? model
					.getAnnotationItem("DMS", "EntityQueryGeneratorClass")
					: model.getAnnotationItem("DMS",
							"ViewQueryGeneratorClass"));
		}
		
		// check for default values
		if (queryGeneratorClassName == null) {
			// Reached only when neither the type nor the model names a generator.
			queryGeneratorClassName = (type.isEntity() ? ENTITY_DEFAULT_GENERATOR
					: VIEW_DEFAULT_GENERATOR);
		}
		
		return queryGeneratorClassName;
	}


	private Class<?> determineQueryGeneratorClass(String className, ClassLoader loader) {
		try {
			
			if (loader == null) {
				// With no loader, Class.forName uses the loader that defined this factory.
				return Class.forName(className);
			}
			
			// The flag true runs the class's static initializers while it is loaded.
			return Class.forName(className,true,loader);

		} catch (ClassNotFoundException cnf) {
			// Only ClassNotFoundException is wrapped; linkage errors and initializer failures
			// propagate unchanged.
			throw new FilterServiceException(CLASS_NOT_FOUND + className);
		}
	}


	/**
	 * Sets the model and entity on the query generator and returns a FilterService
	 * for the query generator and the entity.
	 * @param model the Model instance
	 * @param entity the Entity instance
	 * @param queryGeneratorObject the uninitialized query generator
	 * @return the FilterService instance for the entity and its query generator
	 */
	private FilterService createServiceForEntity(Model model, Entity entity, Object queryGeneratorObject) {
		// create a query generator instance
        FilterQueryGenerator<Entity> queryGenerator = null;
        try {
        	// Generics are erased, so the cast checks only the raw interface. A generator typed
        	// for views fails instead in the bridge cast inside setStructuredType, which is why
        	// both setter calls are inside the try.
        	queryGenerator = (FilterQueryGenerator<Entity>) queryGeneratorObject;
        	queryGenerator.setModel(model);
        	queryGenerator.setStructuredType(entity);
        } catch (ClassCastException e) {
			throw new FilterServiceException(
					"FilterService initialization error: query generator for entity \""
							+ entity.getName() + "\" must implement "
							+ FilterQueryGenerator.class.getName()
							+ "<Entity>");
        }
        // Goes through the public overload, which checks the type for null once more.
        return newFilterService(entity, queryGenerator);
	}


	/**
	 * Sets the model and view on the query generator and returns a FilterService
	 * for the query generator and the view.
	 * @param model the Model instance
	 * @param view the View instance
	 * @param queryGeneratorObject the uninitialized query generator
	 * @return the FilterService instance for the view and its query generator
	 */
	private FilterService createServiceForView(Model model, View view, Object queryGeneratorObject) {

		// create a query generator instance
        FilterQueryGenerator<View> queryGenerator;
        try {
        	// As with entities, a generator typed for entities fails only inside
        	// setStructuredType, and that failure is caught here.
        	queryGenerator = (FilterQueryGenerator<View>) queryGeneratorObject;
        	queryGenerator.setModel(model);
        	queryGenerator.setStructuredType(view);
        } catch (ClassCastException e) {
			throw new FilterServiceException(
					"FilterService initialization error: query generator for view \""
							+ view.getName() + "\" must implement "
							+ FilterQueryGenerator.class.getName()
							+ "<View>");
        }
        return newFilterService(view, queryGenerator);
	}

	/**
	 * Creates a new FilterService for either an Entity Type or a View Type.
	 * 
	 * @param model Model instance.
	 * @param type StructuredType instance.
	 * @return A new FilterService instance.
	 */
	public FilterService newFilterService(Model model, StructuredType type) {
		// A null loader makes the class lookup use this factory's own loader.
		return newFilterService(model, type, null);
	}

	
	/**
	 * This is the main method for creating a new FilterService.
	 * 
	 * @param type The Structured Type instance, cannot be null.
	 * @param queryGenerator The FilterQueryGenerator instance will do the work
	 *            of generating queries from the StructuredType and its filters.
	 * @return A new FilterService instance.
	 */
	public FilterService newFilterService(StructuredType type,
			FilterQueryGenerator queryGenerator) {

		// Verify parameters 
		if (type == null) {
			// Only the type is checked; the generator is passed on as given.
			throw new FilterServiceException(
					NULL_STRUCTURED_TYPE_ERROR);
		}
		
		return new FilterServiceImpl(type, queryGenerator);
	}

	
	/**
	 * This is the convenience method for creating a new query generator for either an Entity Type or a View Type.
	 * @param model Model instance.
	 * @param type StructuredType instance.
	 * @return A new FilterQueryGenerator instance.
	 */
	public FilterQueryGenerator newFilterQueryGenerator(Model model, StructuredType type) {

		// verify that the type exists in the model
		GenerationUtils.validateModelContainsDefinition(model, type,
				"FilterService cannot be created: ");
		
		// create the generator instance
        FilterQueryGenerator queryGenerator = (type.isEntity() ? 
        		       new JpqlGenerator(model, (Entity)type)
        	          : new ViewJpqlGenerator(model, (View)type)
        	          );

		// Unlike newFilterService, this ignores the QueryGeneratorClass metadata. It always builds
		// one of the two default generators, constructed directly with the model and type.
		return queryGenerator;
	}

	
}
