package fiber.gen.filter;

import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;

/**
 * <p>
 * This interface is responsible for generating Filter queries for a given
 * Structured Type. The generator is initialized by calling the
 * <tt>setModel</tt>, <tt>setStructuredType</tt>, and/or <tt>setFullyQualifiedClassName</tt>
 * methods and then queries are produced by calling one of the <tt>generateQuery</tt> or
 * <tt>generateCountQuery</tt> methods. Any dependency checking and validation must occur
 * in this implementation.
 * </p><p>
 * All of the <tt>generateQuery</tt> methods must return a query for every possible
 * Filter as defined by the StructuredType's contained Filters. Any function, filter,
 * or placeholder binding point name that cannot be handled by the generator must
 * raise an <tt>FilterServiceException</tt>.
 * </p>
 */
public interface FilterQueryGenerator<T extends StructuredType> {
	
	/**
	 * Sets the Model instance that will be used to generate the queries
	 * 
	 * @param model Model instance.
	 */
	void setModel(Model model);
	
	/**
	 * Sets the structured type that will be used to generate the queries
	 * 
	 * @param structuredType StructuredType instance.
	 */
	void setStructuredType(T structuredType);

	/**
	 * Specifies the name of the Java data entity implemented by the StructuredType.
	 * 
	 * @param name Fully qualified name for Java data entity.
	 */
	void setFullyQualifiedClassName(String name);
	
	/**
	 * Produces a query for the specified Filter.
	 * 
	 * @param filter filter name
	 * @return a query for the specified Filter
	 */
	String generateQuery(String filter);

	/**
	 * Returns a query producing the count for the instances that would be returned
	 * by the specified Filter.
	 * 
	 * @param filter filter name
	 * @return a query returning the count for the specified Filter
	 */
	String generateCountQuery(String filter);
	
	/**
	 * Returns a query producing the item for the specific Structured Type.
	 * 
	 * @param callType Type of call
	 * @return a query returning the item for the specific StructuredType
	 */
	String generateGetItemQuery(boolean callType);
	
}
