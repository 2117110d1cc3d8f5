package fiber.gen.filter;

import java.util.Collection;
import java.util.Map;

/**
 * <p>
 * This interface is responsible for generating Filter queries for a Structured
 * Type. It uses a FilterQueryGenerator instance for building the queries.
 * </p>
 * <p>
 * Queries are produced by calling one of the <tt>getQueryString</tt> or
 * <tt>getCountQueryString</tt> methods.
 * </p>
 */
public interface FilterService {

	public final static String AdobePatentID_B1055 = "AdobePatentID=\"B1055\"";
	
	/**
	 * Return the query generator used by this service.
	 * @return the QueryGenerator instance
	 */
	public FilterQueryGenerator getQueryGenerator();

	/**
	 * Returns the query for the specified Filter.
	 * 
	 * @param key the filter name
	 * @return a query for the Filter
	 * @throws FilterServiceException If the Filter does not exist.
	 */
	public String getQueryString(String key);


	/**
	 * Returns a query producing the count for the instances that would be
	 * returned by the specified Filter.
	 * 
	 * @param key the filter name
	 * @return a query returning the count for the Filter
	 * @throws FilterServiceException If the Filter does not exist.
	 */
	public String getCountQueryString(String key);

	/**
	 * Returns a query producing the item for the specific Structured Type.
	 * 
	 * @return a query returning the item for the specific Structured Type.
	 */
	public String getItemQuery();
	
	/**
	 * Returns a query producing the item for the specific Structured Type or a query for a parent
	 * collection of children.
	 * 
	 * @param itemOrChild if true, then create a query for a parent that returns a collection of children;
	 * otherwise create a query that returns a Structured Type.
	 * @return a query for a Structured Type or a collection of Structured Types
	 */
	public String getItemQuery(boolean itemOrChild);
	
	/**
	 * Returns a map of all query strings. The key to the map represents the
	 * filter, the value of the map represents the query string.
	 * 
	 * @return map of query strings
	 */
	public Map<String, String> getAllQueries();

	/**
	 * Returns a map of all count query strings. The key to the map represents
	 * the filter, the value of the map represents the query string.
	 * 
	 * @return map of count query strings
	 */
	public Map<String, String> getAllCountQueries();

	/**
	 * Returns true if any query corresponding to the given filter name depends
	 * on any of the given properties.
	 * 
	 * @param filter the filter name
	 * @param properties a collection of Property name Strings corresponding 
	 *            to the properties that this call should check against.
	 * @return true if any query corresponding to the filter depends on any
	 *         of the given properties, else false.
	 */
	public boolean dependsOnProperties(String filter, Collection<String> properties);

	/**
	 * Returns true if any query corresponding to the given filter name depends
	 * on the given property.
	 * 
	 * @param filter the filter name
	 * @param property a Property name String corresponding to the property that this
	 *            call should check against.
	 * @return true if the query corresponding to the filter depends on the
	 *         given property, else false.
	 */
    public boolean dependsOnProperty(String filter, String property);

	/**
	 * Returns true if the ordering of any query corresponding to the given
	 * filter name depends on any of the given properties.
	 * 
	 * @param filter the filter name
	 * @param properties a collection of Property name Strings corresponding 
	 *            to the properties that this call should check against.
	 * @return true if the ordering depends on any of the given properties,
	 *         else false.
	 */
	public boolean orderDependsOnProperties(String filter, Collection<String> properties);

	
}
