package fiber.gen.filter;

import fiber.core.api.Model;
import fiber.core.api.entity.CriteriaFilter;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.PassthroughFilter;
import fiber.core.api.type.StructuredType;

/**
 * An abstract outline for implementing JPQL generators.
 *
 * @param <T> the StructuredType
 */
public abstract class AbstractFilterQueryGenerator<T extends StructuredType> implements
		FilterQueryGenerator<T> {

	/** The structured type */
	protected T type;
	/** The model */
	protected Model model;
	/** The entity's fully qualified class name */
	protected String fullyQualifiedName;

	/** A JPQL helper/formatter for generating JPQL */
	protected JpqlTermFormatter jpqlTermFormatter;

	/** The error message to prepend to the exceptions */
	protected String errorPrefix = null;
	
	/** JPQL query prefix */
	protected static final String JPQL_PREFIX = "jpql:"; 

	/**
	 * Leaves model and type null; both must be set before any query is generated.
	 */
	public AbstractFilterQueryGenerator() {
		this(null);
	}
	
	public AbstractFilterQueryGenerator(T type){
		this.type = type;
	}

	public AbstractFilterQueryGenerator(Model model, T type){
		this.model = model;
		this.type = type;
	}

	/** {@inheritDoc}*/
	public void setModel(Model model){
		this.model = model;
	}

	/** {@inheritDoc}*/
	public void setFullyQualifiedClassName(String name) {
		this.fullyQualifiedName = name;
	}

	/** {@inheritDoc}*/
	public String generateQuery(String filterName) {
		return generateQuery(filterName, false);
	}
	
	/** {@inheritDoc} */
	public String generateCountQuery(String filterName) {
		return generateQuery(filterName, true);
	}

	/**
	 * Generates the query string for the specified filter
	 * @param filterName filter name
	 * @param count indicates if only count query should be generated
	 * @return the query string for the specified filter 
	 */
	protected String generateQuery(String filterName, boolean count) {
		
		Filter filter = verifyFilterExists(filterName);
		// Criteria filters get generated JPQL; every other filter is cast to PassthroughFilter, so
		// any other filter class throws ClassCastException here.
		if( filter.isCriteriaBased() ){
			return generateJpql((CriteriaFilter) filter, count);
		}
		return verifyPassthroughJpql((PassthroughFilter) filter, count);
	}
	
	/**
	 * Uses this object's {@link #type} to get the filter definition with the specified filter name.
	 * @param filterName filter name
	 * @return the Filter instance referenced by the filterName parameter
	 */
	protected Filter verifyFilterExists(String filterName) {
		
		// verify that model and type are available for generation 
		if (model == null) {
			// Checked on every query call so a missing model or type ends in
			// FilterServiceException instead of a NullPointerException.
			throw new FilterServiceException(
					"Model instance not set on query generator "
							+ this.getClass().getCanonicalName());
		}
		if (type == null) {
			throw new FilterServiceException(
					"Structured type instance not set on query generator "
							+ this.getClass().getCanonicalName());
		}
		StructuredType modelType = model.getStructuredType(type.getName());
		// equals on a null modelType is false, so a type missing from the model is rejected too,
		// not only a different instance under the same name.
		if (!type.equals(modelType)) {
			throw new FilterServiceException(
					"The model does not contain the Structured type instance not set on query generator "
							+ this.getClass().getCanonicalName());
		}
		
    	Filter filter = type.getFilter(filterName);
    	
    	// Unknown filter names fail here, so the abstract generators only ever receive an existing
    	// filter.
    	if (filter == null) {
    		throw new FilterServiceException("Filter \""
    				+ filterName + "\" does not exist.");
    	}
    	return filter;
	}

	/**
	 * Verifies that the query starts with {@link #JPQL_PREFIX} and removes it.
	 */
	protected String verifyAndRemoveJpqlPrefix(String query, Filter filter){
		// A null query throws NullPointerException here, not FilterServiceException.
		if (!query.startsWith(JPQL_PREFIX)) {
			throw new FilterServiceException("Unrecognized query specified for filter \""
					+ filter.getName()+"\". It must be prefixed with '"
					+ JPQL_PREFIX +"'.");
		}
 	   	// Only the first prefix is removed, e.g. "jpql:SELECT e FROM E e" gives "SELECT e FROM E
 	   	// e".
 	   	return query.substring(JPQL_PREFIX.length());
	}

	/**
	 * Generate JPQL for the CriteriaFilter
	 * @param criteriaFilter CriteriaFilter instance
	 * @param count indicates that only count query should be produced
	 * @return the JPQL for the CriteriaFilter
	 */
	protected abstract String generateJpql(CriteriaFilter criteriaFilter, boolean count);

	/**
	 * Produces the JPQL for the PassthroughFilter.
	 * @param passthroughFilter PassthroughFilter instance
	 * @param count indicates that only count query should be produced
	 * @return the JPQL for the PassthroughFilter
	 */
	protected abstract String verifyPassthroughJpql(PassthroughFilter passthroughFilter, boolean count);

	/** {@inheritDoc} */
	public abstract String generateGetItemQuery(boolean callType);

}
