package fiber.gen.filter;

import fiber.core.api.Model;
import fiber.core.api.entity.CriteriaFilter;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.PassthroughFilter;
import fiber.core.api.term.Term;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.freemarker.RuntimeTemplateException;
import fiber.gen.util.GenerationUtils;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Query generator producing JPQL for entity filters. Criteria filters are
 * rendered through FreeMarker templates; passthrough filter queries are
 * verified and, if a count is requested, converted into count queries.
 */
public class JpqlGenerator extends AbstractFilterQueryGenerator<Entity>
{
  private static final String FROM = "from";
  private static final String SELECT = "select";
  /**
   * This is 6. It is used to find the index just past "select" in convertToCountQuery.
   */
  private static final int SELECT_LENGTH = SELECT.length();
  
  /** Template string for generating filter query. */
  public static final String GEN_STRING_FILTER_QUERY = "select ${entityAlias} from ${entityName} ${entityAlias}${whereClause}${orderClause}";

  /** Template string for generating filter query for totaling the number of results. */
  public static final String GEN_STRING_FILTER_COUNT = "select count(${entityAlias}) from ${entityName} ${entityAlias}${whereClause}";


  //  The name of the variable substitution tokens used in the above two strings.
  private static final String GEN_TOKEN_ENTITY_NAME = "entityName";
  private static final String GEN_TOKEN_ENTITY_ALIAS = "entityAlias";
  private static final String GEN_TOKEN_WHERE_CLAUSE = "whereClause";
  private static final String GEN_TOKEN_ORDER_CLAUSE = "orderClause";

  // The name of the templates used to generate various queries.
  private static final String GEN_FILTER_QUERY = "filterQuery";
  private static final String GEN_FILTER_COUNT = "filterCount";
  
  /** The suffix appended to a structured type's name to create its JPQL alias name. */
  private static final String ENTITY_ALIAS_SUFFIX = "_alias";

  /**
   * This is set in setStructuredType, as the type name plus ENTITY_ALIAS_SUFFIX. For example,
   * "Order" becomes "Order_alias".
   */
  protected String entityAlias;
  protected Configuration templateConfiguration;

//----------------------------------------------------------------------
// Constructors and Setup
//----------------------------------------------------------------------

  /**
   * Default constructor. Purposed for creating a generator up front and then
   * setting properties on it with setter methods, as opposed to setting them
   * all via a constructor.  
   */
  public JpqlGenerator()
  {
    // No model or entity is set here, so setStructuredType must be called before any query is
    // generated.
    this(null, null);
  }

  /**
   * Constructor.
   * 
   * @param entity
   */
  public JpqlGenerator(Entity entity)
  {
    this(null, entity);
  }

  /**
   * Constructor.
   * 
   * @param model
   * @param entity
   */
  public JpqlGenerator(Model model,
                       Entity entity)
  {
    super(model, entity);

    errorPrefix = "Cannot create Entity JPQL generator: ";

    //
    // Build and cache JPQL templates
    //
    StringTemplateLoader templateLoader = new StringTemplateLoader();

    // The templates live only in memory under these names. generateJpql looks them up by the same
    // names.
    templateLoader.putTemplate(GEN_FILTER_QUERY, GEN_STRING_FILTER_QUERY);
    templateLoader.putTemplate(GEN_FILTER_COUNT, GEN_STRING_FILTER_COUNT);
    templateConfiguration = new Configuration();
    templateConfiguration.setTemplateLoader(templateLoader);
  }

//----------------------------------------------------------------------
// Public Methods
//---------------------------------------------------------------------- 

  @Override
  public void setStructuredType(Entity type)
  {
    this.type = type;

    // The type is assigned before validation runs. The alias and formatter are rebuilt only after
    // validation returns.
    GenerationUtils.validateModelContainsDefinition(model, type, errorPrefix);

    entityAlias = type.getName() + ENTITY_ALIAS_SUFFIX;
    // Each type gets a fresh BuildContextImpl, so the error count checked in
    // prepareTemplateVariables starts from this formatter's context.
    jpqlTermFormatter = new JpqlTermFormatter(entityAlias, new BuildContextImpl());
  }

//----------------------------------------------------------------------
//Protected Methods
//----------------------------------------------------------------------

  @Override
  protected String generateJpql(CriteriaFilter filter,
                                boolean count)
  {
    try
    {
      // Generate the JPQL
      Template template = templateConfiguration.getTemplate(count ? GEN_FILTER_COUNT : GEN_FILTER_QUERY);
      StringWriter templateOutput = new StringWriter();
      template.process(prepareTemplateVariables(filter, count), templateOutput);

      return templateOutput.toString();
    }
    catch (IOException ioe)
    {
      return null;
    }
    catch (TemplateException te)
    {
      throw new RuntimeTemplateException(te.getMessage());
    }
  }

  @Override
  protected String verifyPassthroughJpql(PassthroughFilter filter,
                                         boolean count)
  {
    /* Grab the query. Use count query only if count query is requested. */
    boolean tryToConvert = count;
    String filterQuery;
    // A DMS CountQuery annotation is used as written, after the prefix is verified, and is never
    // converted. Without it, a count request converts the main query.
    if (count && filter.getAnnotationItem("DMS", "CountQuery") != null)
    {
      filterQuery = filter.getAnnotationItem("DMS", "CountQuery");
      tryToConvert = false;
    }
    else
    {
      filterQuery = filter.getQuery();
    }

    // Verify the query and remove any leading JPQL prefix.
    filterQuery = verifyAndRemoveJpqlPrefix(filterQuery, filter);

    if (tryToConvert)
    {
      // try to translate to count query
      filterQuery = convertToCountQuery(filterQuery);
    }
    // A null query stays null. Any other query is trimmed of the spaces that conversion or the
    // prefix removal may leave.
    return filterQuery != null ? filterQuery.trim() : null;
  }
  
  @Override
  public String generateGetItemQuery(boolean collapseIds)
  {
      // TODO: support the full model properly
      return null;
  }

//----------------------------------------------------------------------
//Overridable Extension Methods
//---------------------------------------------------------------------- 

  /**
   * Prepares the set of substitution variables to be used as input to the
   * template processor for finalizing the JPQL string.
   * 
   * @param filter  the CriteriaFilter that is being used to generate the JPQL string.
   * @param count  flag indicating if this is a query for calculating the total number of results.
   * 
   * @return the map of substitution variables.
   */
  protected Map<String, Object> prepareTemplateVariables(CriteriaFilter filter, boolean count)
  {
    // Prepare template variables
    HashMap<String, Object> tokens = new HashMap<String, Object>();

    // An empty clause makes the template render no "where" at all. Both clauses start with a space
    // because the templates join them with no separator.
    String whereClause = "";  
    StringBuffer orderClause = new StringBuffer();
    
    // Get the where clause for the filter
    Term criteriaTerm = filter.getCriteriaTerm();
    if (criteriaTerm != null)
    {
      whereClause = " where " + jpqlTermFormatter.format(criteriaTerm);
    }
    
    // If we're NOT calculating the total number of results, then we also want to provide the order by clause if present.
    if (count == false)
    {
      for (Term orderTerm : filter.getOrderTerms())
      {
        // For example, two order terms give " order by Order_alias.name asc, Order_alias.date
        // desc".
        orderClause.append(orderClause.length() == 0 ? " order by " : ", ").append(jpqlTermFormatter.format(orderTerm));
      }
    }

    // Check for errors
    if (jpqlTermFormatter.getBuildContext().getErrorCount() > 0)
    {
      // TODO: Report errors
      throw new FilterServiceException("");
    }

    tokens.put(GEN_TOKEN_ENTITY_NAME, type.getName());
    tokens.put(GEN_TOKEN_ENTITY_ALIAS, entityAlias);
    tokens.put(GEN_TOKEN_WHERE_CLAUSE, whereClause);
    tokens.put(GEN_TOKEN_ORDER_CLAUSE, orderClause.toString());

    return tokens;
  }
  
  private static String convertToCountQuery(String query) {
      // The lowercase copy is used only to find indexes. The substrings are cut from the original
      // query, so its case is kept.
      String lowerCaseQuery = query.toLowerCase();
      // Both words are matched by their first plain occurrence, not as whole words.
      int selectIndex = lowerCaseQuery.indexOf(SELECT);
      int fromIndex = lowerCaseQuery.indexOf(FROM);
      
      // For example, "select e.name from Emp e" gives selectIndex 0, afterSelectIndex 6 and
      // fromIndex 14, which yields "select count(e.name) from Emp e".
      int afterSelectIndex = selectIndex + SELECT_LENGTH;
      // perform sanity check
      if(selectIndex != -1 &&  fromIndex != -1 && afterSelectIndex < fromIndex) {
            String selectClause = query.substring(afterSelectIndex, fromIndex);
            String countQuery =  
                        query.substring(0, afterSelectIndex) +     // entire original query up to and including "select"
                        " count(" + selectClause.trim() + ") " +   // the original select clause wrapped in count()
                        query.substring(fromIndex);                // everything else from the original query
          
          return countQuery;
      }
      
      // throw an exception if we couldn't parse
      throw new FilterServiceException("Invalid SQL Query [" + query + "]");
  }
}
