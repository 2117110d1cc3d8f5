/*
 * Validates a model's server-side annotations and deployment rules as a visitor. Each visit
 * callback runs its checks, reports problems through the inherited buildContext and returns false
 * if any check failed. The property and filter visits take their owning entity from the resolver's
 * ambient entity, so they depend on the traversal having set it. Static helpers check each DMS
 * annotation group against whitelists of allowed item names and, for some items, of allowed
 * lowercase values. Both lists are built lazily and cached in two static maps, keyed by an
 * object-kind prefix plus the group name. getAnnotationGroups and getItemNames expose the same
 * whitelists for each kind of annotated object.
 */
package fiber.tools.annotations;

import fiber.core.api.Annotations;
import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.PassthroughFilter;
import fiber.core.api.entity.Property;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.api.view.Source;
import fiber.core.api.view.SourceIdProperty;
import fiber.core.api.view.View;
import fiber.core.impl.AbstractAnnotationValidator;
import fiber.core.util.StringUtils;
import fiber.gen.java.utils.JavaGenerationUtils;
import fiber.gen.util.GenerationUtils;
import fiber.gen.util.IdPropertyUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each visit method keeps checking after a failure, so one pass reports as many problems as
 * possible. Sub-checks are called unconditionally and only clear a local valid flag instead of
 * returning at the first error.
 */
public class ServerAnnotationValidator extends AbstractAnnotationValidator
{
    /**
     * Prefixes joined to an annotation group name to form the keys of annotationsMap; for example
     * ENTITY_UNDRSCR plus DMS gives ENTITY_DMS. getItemNames picks the prefix from the kind of
     * annotated object, while filters use the literal FILTER_ rather than a constant.
     */
    private static final String ENTITY_UNDRSCR = "ENTITY_";
    private static final String VIEW_UNDRSCR = "VIEW_";
    private static final String SERVICE_UNDRSCR = "SERVICE_";
    private static final String PROP_UNDRSCR = "PROPERTY_";
    private static final String ID_UNDRSCR = "ID_";
    private static final String MODEL_UNDRSCR = "MODEL_";
    /**
     * Identifier returned by getId.
     */
    public static final String ID = "SERVER_SIDE_ANNOTATION_VALIDATOR";
    
    /** Map of all annotations for different groups **/
    private static Map<String, Set<String>> annotationsMap = new java.util.HashMap<String, Set<String>>();
    
    /** Map of all annotations and the values they allow **/
    private static Map<String, Set<String>> annotationsRangeMap = new java.util.HashMap<String, Set<String>>();
    
    @Override
    public String getId()
    {
        return ID;
    }
    
    /**
     * Runs three model-wide checks: the datasource requirement for managed entities, name clashes
     * between RemoteObject service functions and generated helper methods, and unknown model DMS
     * annotations. The clash check only reports errors and never clears valid, so those errors do
     * not change the return value.
     */
    @Override
    public boolean visitModel(fiber.core.api.Model model)
    {
        boolean valid = true;
        
        // every LCDS-managed entity without a custom destination or custom deployment handler needs
        // the datasource annotation, either on the model or on the entity itself
        boolean datasourceOK = true;
        
        // The loop stops at the first managed entity without a datasource, so at most one error is
        // reported, and it is placed on the model rather than the entity. Entities with a custom
        // destination, or a deployment handler other than default, are exempt.
        for (Entity entity : model.getEntities())
        {
            if (isLCDSManaged(entity) && !isCustomDestination(entity) && !isCustomDeploymentHandler(entity))
            {
                // DataSourceAnnotationsUtil resolves the identifier from the model or the entity
                // annotations; a null result means neither of them supplies one.
                String dataSourceIdentifier = DataSourceAnnotationsUtil.getDataSourceIdentifier(model, entity);
                if (dataSourceIdentifier == null)
                {
                    datasourceOK = false;
                    valid = false;
                    break;
                }
            }
        }
        
        if (!datasourceOK)
        {
            buildContext.error(model.getLocation(), 
                    "The annotation \"datasource\" must be set either on the model or individual entity for deployment.");
        }
        
        for (Service service : model.getServices())
        {
            // Managed remoting services are skipped. Only the other services are inspected for a
            // ServiceType item in the ActionScriptGeneration group.
            if (!GenerationUtils.isManagedRemotingService(service))
            {
                String serviceType = service.getAnnotationItem("ActionScriptGeneration", 
                                                               "ServiceType");
                // For RemoteObject services, report functions whose names clash with the helper
                // methods generated for the referenced entities.
                if ("RemoteObject".equals(serviceType))
                {
                    // Each helper name pattern is formatted by MessageFormat with the entity name
                    // as argument 0. Every referenced entity therefore yields its own set of
                    // concrete names, and each name is looked up among the service's functions.
                    List<String> possibleMethodNames = JavaGenerationUtils.getPossibleHelperMethodNamesWithTokens();
                    for (Entity entity : GenerationUtils.getReferencedEntitiesForService(model, service, true))
                    {
                        for (String methodName : possibleMethodNames)
                        {
                            checkForFunctionName(service, MessageFormat.format(methodName, new Object[]{entity.getName()}));
                        }
                    }                    
                }
            }
        }
        
        // The model DMS check is static, so it needs no visitor instance; its result is folded
        // into valid alongside the datasource check.
        if (validateModelAnnotations(model, buildContext) == false)
        {
            valid = false;
        }
        
        return valid;
    }
    
    /**
     * Reports an error at the clashing function's location when the service declares a function
     * with exactly this generated name. If there is no such function, nothing is reported.
     */
    private void checkForFunctionName(Service service, String functionName)
    {
        Function f = service.getFunction(functionName);
        if (f != null)
        {
            buildContext.error(f.getLocation(), MessageFormat.format("A helper method named \"{0}\" will already exist in the generated java code.  Rename this method to avoid the conflict.", f.getName()));            
        }
    }
    
    /**
     * Persistent managed entities get the full set of association and annotation checks. Those
     * with a custom deployment handler get only the unmanaged-dependency check and the annotation
     * whitelist check. A non-persistent entity fails only if it is managed, and an entity that is
     * neither persistent nor non-persistent passes.
     */
    @Override
    public boolean visitEntity(Entity entity)
    {
        boolean valid = true;
        
        if (entity.isPersistentEntity())
        {
            if (isLCDSManaged(entity))
            {
                // Runs for every managed persistent entity, including those with a custom
                // deployment handler, because it comes before the deployment handler test.
                if (!checkNonLCDS(entity))
                {
                    valid = false;
                }
                
                if (!ServerAnnotationValidator.validateEntityAnnotations(entity, buildContext))
                {
                    valid = false;
                }
                
                // Some entity validations aren't required for custom deployment handlers
                if (!isCustomDeploymentHandler(entity)) 
                {
                    if (!checkNonPersistent(entity))
                    {
                        valid = false;
                    }

                    if (!checkConsistentDeploymentHandler(entity))
                    {
                        valid = false;
                    }
              
                    if (!checkNoOpaqueTypes(entity))
                    {
                        valid = false;
                    }
                    if (!checkDataSourceAnnotationForAssociation(entity))
                    {
                        valid = false;
                    }
                    if (!checkAssociationToCustomIntrospectedEntity(entity))
                    {
                        valid = false;
                    }
                    // The capitalisation check only warns, so it never affects the returned value;
                    // entities with a custom destination skip it.
                    if (!GenerationUtils.isCustomDestination(entity))
                    {
                        checkNoCapitalizedProperties(entity);
                    }
                }
            }        
            
            // Introspected persistent entities are checked whether or not they are managed,
            // because checkIntrospectedEntity reports the unmanaged case itself.
            if (isIntrospectedEntity(entity))
            {
                if (!checkIntrospectedEntity(entity))
                {
                    valid = false;
                }
            }
        }
        else
        {
            // non-persistent entities cannot be managed
            if (entity.isNonPersistentEntity())
            {
                // Being managed is what makes a non-persistent entity invalid; an unmanaged
                // non-persistent entity passes with no further checks.
                if (isLCDSManaged(entity))
                {
                    buildContext.error(entity.getLocation(), "The entity \"{0}\" can not be managed by Data Services as it is not a persistent entity", entity.getName());
                    valid = false;
                }
            }
        }
        return valid;
    }
    
    @Override
    public boolean visitView(View view)
    {
        // Both view checks run even when the first fails, so one view can receive a server-type
        // error and id-property errors in the same pass.
        boolean valid = true;
        
        if (!checkServerType(view))
        {
            valid = false;
        }
        if (!checkIdProperties(view))
        {
            valid = false;
        }
        
        return valid;
    }
    
    @Override
    public boolean visitDataProperty(DataProperty dataProperty)
    {
        boolean valid = true;
        // The owning entity comes from the resolver's current context, not from the property, so
        // this relies on properties being visited inside their entity. Only properties of managed
        // entities are checked: first each DMS item against PROPERTY_DMS, then the paging items
        // against the property's association shape.
        Entity entity = getResolver().getAmbientEntity();
        if (isLCDSManaged(entity))
        {
            if (!ServerAnnotationValidator.validatePropertyAnnotations(entity, dataProperty, buildContext))
            {
                valid = false;
            }
        
            if (!checkDMSPagingAnnotationsForAssociations(entity, dataProperty))
            {
                valid = false;
            }
        }
        return valid;
    }
    
    @Override
    public boolean visitIdProperty(IdProperty idProperty)
    {
        boolean valid = true;
        
        Entity entity = getResolver().getAmbientEntity();
        if (isLCDSManaged(entity))
        {
            // Delegates to the static id-property check, which also compares derived join column
            // names with the id property's own name.
            if (!ServerAnnotationValidator.validateIdPropertyAnnotations(entity, idProperty, buildContext))
            {
                valid = false;
            }
        }
        return valid;
    }
    
    /**
     * Query format rules apply only to filters of managed entities that use neither a custom
     * assembler (AssemblerClass on the entity or model) nor a custom destination. A filter with no
     * ambient entity passes.
     */
    @Override
    public boolean visitPassthroughFilter(PassthroughFilter filter)
    {
        boolean valid = true;
        Entity entity = getResolver().getAmbientEntity();
        
        if (entity != null)
        {
            if (isLCDSManaged(entity))
            {
                if (!isCustomAssembler(entity))
                {
                    // the query format is only checked when the destination is not custom
                    if (!isCustomDestination(entity))
                    {
                        String query = filter.getQuery();
                        // A missing query is reported and still falls through to the CountQuery
                        // check below. There, the order-by test is skipped because query is null.
                        if (query == null)
                        {
                            buildContext.error(filter.getLocation(), 
                                    "The filter \"{0}\" specified for entity \"{1}\" must include a query attribute.",
                                    filter.getName(), entity.getName());
                            valid = false;
                        }
                        else
                        {
                            // The prefix is tested on the raw query without trimming, while the
                            // CountQuery test below trims first. So a query starting with a space
                            // before jpql: fails here, but the same text would pass as a count
                            // query.
                            if (!query.startsWith("jpql:"))
                            {
                                buildContext.error(filter.getLocation(), 
                                  "The filter \"{0}\" specified for entity \"{1}\" must start with \"jpql:\".",
                                      filter.getName(), entity.getName());
                                valid = false;
                            }
                        }
                        
                        // check for CountQuery annotation
                        String countQuery = filter.getAnnotationItem("DMS", "CountQuery");
                        // A CountQuery is trimmed before its prefix test. One that fails is
                        // reported; one that passes ends the filter checks without the paging rule
                        // below.
                        if (countQuery != null && !countQuery.trim().startsWith("jpql:"))
                        {
                            buildContext.error(
                              "The count query for filter \"{0}\" specified for entity \"{1}\" must start with \"jpql:\".",
                                  filter.getName(), entity.getName());
                            valid = false;
                        }
                        else if (countQuery == null)
                        {
                            // without a CountQuery annotation, report an error when paging-enabled is true,
                            // dynamic-sizing is not true and the filter query contains an order by clause
                            String pagingEnabled = entity.getAnnotationItem("DMS", "paging-enabled");
                            // Worked case: paging-enabled "TRUE " trims and matches true ignoring
                            // case, dynamic-sizing is absent, and the query "jpql:select c from C
                            // c order by c.id" contains order by. That produces an error asking
                            // for a CountQuery. Setting dynamic-sizing to true, or adding a
                            // CountQuery that starts with jpql:, removes it.
                            if (pagingEnabled != null && Boolean.TRUE.toString().equalsIgnoreCase(pagingEnabled.trim()))
                            {
                                String dynamicSizing = entity.getAnnotationItem("DMS", "dynamic-sizing");
                                // dynamic-sizing counts as on only when it trims to true, ignoring
                                // case. If it is absent or holds any other value, the order-by
                                // rule stays active.
                                if (dynamicSizing == null || !Boolean.TRUE.toString().equalsIgnoreCase(dynamicSizing.trim()))
                                {
                                    if (query != null && StringUtils.containsIgnoreCase(query, "order by"))
                                    {
                                        buildContext.error("The query for filter \"{0}\" specified for entity \"{1}\" uses an order by clause. A separate count query must be specified in the \"CountQuery\" annotation in order to support paging with dynamic-sizing turned off.", filter.getName(), entity.getName());
                                        valid = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return valid;
    }
    
    /**
     * Public wrapper over GenerationUtils.isLCDSManaged. It is used for entities and views alike,
     * since both are passed as structured types.
     */
    public boolean isLCDSManaged(StructuredType type)
    {
        return GenerationUtils.isLCDSManaged(type);
    }
    
    /**
     * Checks that the entity does not associate with other entities that have different data source
     * annotations.
     * 
     * @param entity The entity being validated.
     * 
     * @return false if there is a problem.
     */
    protected boolean checkDataSourceAnnotationForAssociation(Entity entity)
    {
        boolean valid = true;
        // Each associated entity whose data source annotations differ from this entity's, as
        // judged by DataSourceAnnotationsUtil against the resolver's model, goes into a
        // space-separated list. The entity gets a single error naming them all; for example,
        // associations to A (matching) and to B and C (not matching) report "B C".
        Collection<Entity> associatedEntities = entity.getAssociatedEntities(true, true);
        if (associatedEntities.size() > 0)
        {
            StringBuilder badEntityNames = new StringBuilder();
            for (Entity e : associatedEntities)
            {
                if (!DataSourceAnnotationsUtil.matchDataSourceAnnotations(getResolver().getModel(), entity, e))
                {
                    if (badEntityNames.length() > 0)
                    {
                        badEntityNames.append(' ');
                    }
                    badEntityNames.append(e.getName());
                }
            }
            if (badEntityNames.length() > 0)
            {
                buildContext.error(entity.getLocation(), "The entity \"{0}\" depends on the the following entities: {1}, which do not have the exact same data source annotations.",entity.getName(), badEntityNames.toString());
                valid = false;
            }
        }
        
        return valid;
    }
    
    /**
     * Checks that paging annotations are only set on properties that are collections of entities
     * and not mapped by another property.
     * 
     * @param entity The entity being validated
     * @param property The property being validated
     * 
     * @return false if there is a problem.
     */
    protected boolean checkDMSPagingAnnotationsForAssociations(Entity entity, DataProperty property)
    {        
        // A property qualifies for page-size or paged-updates only when it is an association, its
        // declared type is a collection type and it has no mapped-by property. The two items are
        // checked separately, so a scalar property carrying both gets two errors, in HashSet
        // iteration order.
        boolean valid = true;
        boolean isNotMappedByProperty = property.getMappedByProperty() == null;
        boolean isCollection = property.isAssociation() && property.getDeclaredType().isCollectionType();
        Set<String> pagingAnnotations = new HashSet<String>();
        pagingAnnotations.add("page-size");
        pagingAnnotations.add("paged-updates");
        
        // check each one of these to see if it is set and valid
        for (String annot : pagingAnnotations)
        {
            String annotValue = property.getAnnotationItem("DMS", annot);
            if (annotValue != null)
            {
                if (!isCollection || !isNotMappedByProperty)
                {
                    buildContext.error(property.getLocation(), "Annotation \"{0}\" for property \"{1}\" on the \"{2}\" entity included in the annotation group \"{3}\" is only allowed for properties that are collections of persistent entities and not mapped by another property", annot, property.getName(), entity.getName(), "DMS");
                    valid = false;
                }
            }
        }
        
        return valid;
    }
    
    /**
     * Checks that the entity does not associate with introspected entities from custom assemblers.
     * 
     * @param entity The entity being validated.
     * 
     * @return false if there is a problem.
     */
    protected boolean checkAssociationToCustomIntrospectedEntity(Entity entity)
    {
        // Only associations from a non-custom entity to custom-destination entities are reported.
        // An entity that is itself a custom destination may associate with anything.
        if (GenerationUtils.isCustomDestination(entity))
        {
            // no check for custom destinations
            return true;
        }
        
        boolean valid = true;
        Collection<Entity> associatedEntities = entity.getAssociatedEntities(true, true);
        if (associatedEntities.size() > 0)
        {
            StringBuilder badEntityNames = new StringBuilder();
            for (Entity e : associatedEntities)
            {
                if (GenerationUtils.isCustomDestination(e))
                {
                    if (badEntityNames.length() > 0)
                    {
                        badEntityNames.append(' ');
                    }
                    badEntityNames.append(e.getName());

                }
            }
            if (badEntityNames.length() > 0)
            {
                buildContext.error(entity.getLocation(), "The entity \"{0}\" depends on the the following entities: {1}, which are introspected entities from custom assemblers.",entity.getName(), badEntityNames.toString());
                valid = false;
            }
        }
        
        return valid;
    }
    
    protected boolean checkServerType(View view)
    {
        // A view with no ServerType item compares as null against each source's value.
        String serverType = view.getAnnotationItem("ServerProperties", 
                "ServerType");
        
        boolean valid = true;
        
        // check with each of the sources
        for (Source source : view.getSources())
        {
            Annotations sourceType;
            String sourceServerType;
            
            // stop at the first source whose type carries no annotations
            if (source.getType().getLeafType() instanceof Annotations)
            {
                sourceType = (Annotations)source.getType().getLeafType();
                sourceServerType = sourceType.getAnnotationItem("ServerProperties", 
                        "ServerType");
            }
            else
            {
                // Reaching here means every earlier source matched, so valid is already true. The
                // loop ends at the first source whose leaf type carries no annotations, and later
                // sources are not compared.
                valid = true;
                break;
            }
            
            // Two nulls match, and a null on only one side is a mismatch; for example a view
            // without ServerType fails against a source that sets one. The first mismatch reports
            // one error and stops the loop.
            if ((serverType != null && !serverType.equals(sourceServerType)) ||
                (serverType == null && serverType != sourceServerType))
            {
                buildContext.error(view.getLocation(), "The server type for the view \"{0}\" does not match the server type for the source \"{1}\"", view.getName(), source.getName());
                valid = false;
                break;
            }
        }     
        
        return valid;
    }
    
    protected boolean checkIdProperties(View view)
    {
        boolean valid = true;
        
        Collection<SourceIdProperty> idProperties = view.getIdProperties();
        
        // A managed view must have at least one id property. An unmanaged view instead has each id
        // property and each declared filter rejected at its own location, so an unmanaged view
        // with two ids and one filter gets three errors.
        if (isLCDSManaged(view))
        {
            if (!idProperties.iterator().hasNext())
            {
                buildContext.error(view.getLocation(), "managed view \"{0}\" must define an id property", view.getName());
                valid = false;
            }
        }
        else
        {
            // check that it doesn't have any id properties
            for (SourceIdProperty id : idProperties)
            {
                buildContext.error(id.getLocation(), "un-managed view \"{0}\" cannot define an id property \"{1}\"", view.getName(), id.getName());
                valid = false;
            }
            
            // also check declared filters
            for (Filter filter : view.getFilters(Filter.Kind.DECLARED))
            {
                buildContext.error(filter.getLocation(), "declared filter \"{0}\" is not allowed on un-managed view \"{1}\"", filter.getName(), view.getName());
                valid = false;
            }
        }
        
        return valid;
    }
    
    /**
     * checks that entities used by this entity are all managed.
     * 
     * @param entity The entity being validated
     * @return false if there is a problem.
     */
    protected boolean checkNonLCDS(Entity entity)
    {
        // Collects each associated entity that is not managed into one space-separated list, so
        // the entity gets a single error naming all of them.
        boolean valid = true;
        
        // check associations for managed and non-managed entitiies
        Collection<Entity> associatedEntities = entity.getAssociatedEntities(true, false);
        if (associatedEntities.size() > 0)
        {            
            StringBuilder badEntityNames = new StringBuilder();
            for (Entity e : associatedEntities)
            {
                if (!isLCDSManaged(e))
                {
                    if (badEntityNames.length() > 0)
                    {
                        badEntityNames.append(' ');
                    }
                    badEntityNames.append(e.getName());
                }
            }
            if (badEntityNames.length() > 0)
            {
                buildContext.error(entity.getLocation(), "The entity \"{0}\" depends on the following non-Data Service managed entities: {1}",entity.getName(), badEntityNames.toString());
                valid = false;
            }
        }
        return valid;
    }
    
    /**
     * checks that all entities used by this entity are persistent entities.
     * @param entity The entity being validated
     * @return false if there is a problem.
     */
    protected boolean checkNonPersistent(Entity entity)
    {
        boolean valid = true;
        
        // check for aggregations on this entity from non-persistent entities
        Collection<Entity> aggregatedEntities = entity.getAggregatedEntities(true);
        // Every entity returned by getAggregatedEntities(true) counts as a violation without
        // further filtering. Any non-empty result therefore produces exactly one error listing all
        // their names.
        if (aggregatedEntities.size() > 0)
        {
            StringBuilder nameBuffer = new StringBuilder();
            for (Entity e : aggregatedEntities)
            {    
                if (nameBuffer.length() > 0)
                {
                    nameBuffer.append(' ');
                }
                nameBuffer.append(e.getName());
            }
            buildContext.error(entity.getLocation(), "The entity \"{0}\" depends on the following non-persistent entities: {1}", entity.getName(), nameBuffer.toString());
            valid = false;
        }
        
        return valid;
    }
    
    /**
     * Checks that the entity has the same backend as entities to which it has associations.
     * 
     * @param entity The entity being validated.
     * @return false if there is a problem.
     */
    protected boolean checkConsistentDeploymentHandler(Entity entity)
    {
        boolean valid = true;
        
        // Both sides go through getDeploymentHandler, so an empty DeploymentHandler is compared as
        // "default" and matches an explicit "default". No size guard is needed: with no
        // associations the buffer stays empty and the result is true.
        String deploymentHandler = getDeploymentHandler(entity);
          
        Collection<Entity> associatedEntities = entity.getAssociatedEntities(true, false);

        StringBuilder badEntityNames = new StringBuilder();
        for (Entity e : associatedEntities)
        {
            if (!StringUtils.equals(deploymentHandler, getDeploymentHandler(e)))
            {
                if (badEntityNames.length() > 0)
                {
                    badEntityNames.append(' ');
                }
                badEntityNames.append(e.getName());
            }
        }
        if (badEntityNames.length() > 0)
        {
            buildContext.error(entity.getLocation(), "The entity \"{0}\" has associations with the following entities which use a different deployment handler (backing store): {1}",entity.getName(), badEntityNames.toString());
            valid = false;
        }
        
        return valid;
    }
    
    protected boolean checkNoOpaqueTypes(Entity entity)
    {
        boolean valid = true;

        Collection<DataProperty> dataProps = entity.getDataProperties();
        
        for (DataProperty prop : dataProps)
        {
            // Each property whose leaf type expression is exactly opaque produces its own error,
            // reported at the entity's location with the property name in the message.
            String s = prop.getType().getLeafType().getExpression();

            if ("opaque".equals(s))
            {
                buildContext.error(entity.getLocation(), "The entity \"{0}\" has a property ({1}) of type opaque, which is not supported", entity.getName(), prop.getName());
                valid = false;
            }
        }
        
        return valid;
    }
    
    protected void checkNoCapitalizedProperties(Entity entity)
    {
        Collection<DataProperty> dataProps = entity.getDataProperties();
        
        for (DataProperty prop : dataProps)
        {
            String propName = prop.getName();
            
            // Warns when the first character is upper case and the name is either one character
            // long or has a lower-case second character. "Name" and "X" warn, while "URL" and
            // "IDs" do not, because their second character is upper case.
            if (Character.isUpperCase(propName.charAt(0)) && (prop.getName().length() == 1 || Character.isLowerCase(propName.charAt(1))))
            {
                buildContext.warn(prop.getLocation(), "Property \"{0}\" starts with a capital letter and may cause errors when used in JPQL queries on the back-end.", propName);
            }
        }
    }
    
    protected boolean checkIntrospectedEntity (Entity entity)
    {
        // Called only for entities that isIntrospectedEntity accepts, so Destination is non-empty
        // here and can be the receiver of equals below. Four independent checks each add their own
        // errors: managed state, destination against remote class, origin model, and introspection
        // of each associated entity.
        boolean valid = true;
        
        // check that the introspected entity is an LCDS managed entity. if it is not, that's
        // considered an error
        if (!isLCDSManaged(entity))
        {
            buildContext.error(entity.getLocation(), "The introspected entity \"{0}\" must be a Data Service managed entity", entity.getName());
            valid = false;
        }
        
        // also check that the destination matches remote-class
        if (!isCustomDestination(entity))
        {
            String introspectedEntityName = entity.getAnnotationItem("ServerProperties", "Destination");
            String remoteClass = entity.getAnnotationItem("ServerProperties", "RemoteClass");
            String serverGeneratedBean = entity.getAnnotationItem("DMS", "ServerGeneratedEntities");
            
            if (serverGeneratedBean == null)
                serverGeneratedBean = getResolver().getModel().getAnnotationItem("DMS", "ServerGeneratedEntities");
            
            // The entity's ServerGeneratedEntities item takes precedence over the model's. The
            // mismatch error applies when the resolved value is absent or parses as true, so only
            // an explicit non-true value such as "false" or "yes" turns the check off.
            if (!introspectedEntityName.equals(remoteClass) && (Boolean.parseBoolean(serverGeneratedBean) || serverGeneratedBean == null)) {
          
                buildContext.error(entity.getLocation(), "The introspected entity \"{0}\" destination annotation value \"{1}\" does not match remote class annotation value \"{2}\"", entity.getName(), introspectedEntityName,remoteClass);        
                valid = false;
            }
        }
        
        // check the model from which the entity was introspected from to make sure it's not the same model
        fiber.core.api.Model currentModel = getResolver().getModel();
        // getModelNameForIntrospectedEntity returns the text before the first dot of Destination.
        // So Destination "Sales.Customer" inside a model named Sales is rejected, while a
        // Destination without a dot yields null and never matches.
        if (currentModel.getName().equals(getModelNameForIntrospectedEntity(entity)))
        {
            buildContext.error(entity.getLocation(), "The introspected entity \"{0}\" was introspected from the same model \"{1}\"", entity.getName(), currentModel.getName());
            valid = false;
        }
        
        // check that all associated entities are introspected entities as well
        Collection<Entity> associatedEntities = entity.getAssociatedEntities(true, true);
        // Unlike the list-building checks, each non-introspected associated entity gets its own
        // error.
        for (Entity associatedEntity : associatedEntities)
        {
            if (!isIntrospectedEntity(associatedEntity))
            {
                buildContext.error(entity.getLocation(), "The introspected entity \"{0}\" depends on the following non-introspected entities: \"{1}\"", entity.getName(), associatedEntity.getName());
                valid = false;
            }
        }

        return valid;
    }
    
    public boolean isCustomAssembler(Entity entity)
    {
        // True when an AssemblerClass item exists in the DMS group of the entity or, failing that,
        // of the model from the resolver. Only the item's presence is tested, not its value.
        boolean isCustom = false;
        
        // check entity and model for AssemblerClass
        if (entity.getAnnotationItem("DMS", 
                "AssemblerClass") != null)
            isCustom = true;
        else if (getResolver().getModel().getAnnotationItem("DMS", 
                "AssemblerClass") != null)
            isCustom = true;

        return isCustom;
    }
    
    public boolean isCustomDestination(Entity entity)
    {
        // Only a CustomDestinationFlag of "true" in any letter case makes this true; a missing
        // item parses as false.
        String customFlag = entity.getAnnotationItem("ServerProperties",
                "CustomDestinationFlag");
        return Boolean.parseBoolean(customFlag);
    }

    public boolean isCustomDeploymentHandler(Entity entity)
    {
        // The comparison ignores case, so "DEFAULT" counts as the default handler. Any other name
        // marks the entity as using a custom handler.
        return !getDeploymentHandler(entity).equalsIgnoreCase("default");
    }
    private String getDeploymentHandler(Entity entity)
    {
        // An empty DeploymentHandler item is normalised to "default", so the custom-handler test
        // and the consistency check compare concrete names.
        String deploymentHandler = entity.getAnnotationItem("ServerProperties", "DeploymentHandler");        
        return StringUtils.isEmpty(deploymentHandler) ? "default" : deploymentHandler;
    }
    
    public static boolean validateModelAnnotations(Model model, BuildContext buildContext)
    {
        // Only the DMS group is checked, and a model without that group passes. Keys outside the
        // MODEL_DMS whitelist are errors unless they begin with hibernate., so an unlisted key
        // such as hibernate.show_sql is accepted. Model item values are not range-checked.
        boolean valid = true;
        
        if (model.getAnnotationGroup("DMS") == null)
            return valid;
        
        Set<String> validAnnots = getSetOfAllValidAnnotations(MODEL_UNDRSCR + "DMS");
        
        for (java.util.Map.Entry<String, String> entry : model.getAnnotationGroup("DMS").entrySet())
        {
            // annotations beginning with hibernate. are always accepted
            if (!validAnnots.contains(entry.getKey()) && !entry.getKey().startsWith("hibernate."))
            {
                buildContext.error(model.getLocation(), "Unknown annotation \"{0}\" included in the \"{1}\" annotation group for the model.", entry.getKey(), "DMS");
                valid = false;
            }
        }
        
        return valid;
    }
    
    public static boolean validateEntityAnnotations(Entity entity, BuildContext buildContext)
    {
        // Each entity DMS item is checked three ways in the same iteration: its name is known
        // (again with the hibernate. exemption), its value is in the allowed set when one exists,
        // and shared-backend is paired with cluster-ref. An unknown name is not skipped; its value
        // lookup simply finds no range.
        boolean valid = true;
        
        if (entity.getAnnotationGroup("DMS") == null)
            return valid;
        
        Set<String> validAnnots = getSetOfAllValidAnnotations(ENTITY_UNDRSCR + "DMS");
        
        for (java.util.Map.Entry<String, String> entry : entity.getAnnotationGroup("DMS").entrySet())
        {
            // annotations beginning with hibernate. are always accepted
            if (!validAnnots.contains(entry.getKey()) && !entry.getKey().startsWith("hibernate."))
            {
                buildContext.error(entity.getLocation(), "Unknown annotation \"{0}\" on entity, \"{1}\", included in the \"{2}\" annotation group.", entry.getKey(), entity.getName(), "DMS");
                valid = false;
            }
            
            // see if the annotation has a set of legal values
            Set<String> validValues = getAllValidValuesForAnnotation(ENTITY_UNDRSCR + "DMS", entry.getKey());
            
            // Values are lowercased before the lookup because every stored range holds lowercase
            // strings. So paging-enabled "TRUE" passes, while "yes" is reported.
            if (validValues.size() > 0)
            {
                // validate that the annotation value itself is in the set
                if (!validValues.contains(entry.getValue().toLowerCase()))
                {
                    buildContext.error(entity.getLocation(), "Unknown annotation value \"{0}\" specified for annotation \"{1}\" on entity, \"{2}\", in annotation group \"{3}\".", entry.getValue(), entry.getKey(),
                                        entity.getName(), "DMS");
                    valid = false;
                }
            }
            
            // if shared-backend is specified, cluster-ref must be too
            if (entry.getKey().equals("shared-backend")
                && entity.getAnnotationItem("DMS", "cluster-ref") == null)
            {
                // Fires at most once per entity, since only the shared-backend entry triggers it;
                // cluster-ref alone is accepted.
                buildContext.error(entity.getLocation(), "The entity \"{0}\" requires \"cluster-ref\" when specifying \"shared-backend\".", entity.getName()); 
                valid = false;
            }
        }
        
        return valid;
    }
    
    public static boolean validatePropertyAnnotations(Entity entity, DataProperty property, BuildContext buildContext)
    {
        // Follows the entity check but against PROPERTY_DMS, with no hibernate. exemption and no
        // cross-item rule. Only load-on-demand, paged-updates and lazy have value ranges, each
        // limited to true or false.
        boolean valid = true;
        
        if (property.getAnnotationGroup("DMS") == null)
            return valid;
        
        Set<String> validAnnots = getSetOfAllValidAnnotations(PROP_UNDRSCR + "DMS");
        
        for (java.util.Map.Entry<String, String> entry : property.getAnnotationGroup("DMS").entrySet())
        {
            if (!validAnnots.contains(entry.getKey()))
            {
                buildContext.error(property.getLocation(), "Unknown annotation \"{0}\" for the property \"{1}\" on the \"{2}\" entity included in the annotation group \"{3}\".", entry.getKey(), property.getName(), entity.getName(), "DMS");
                valid = false;
            }
            
            // see if the annotation has a set of legal values
            Set<String> validValues = getAllValidValuesForAnnotation(PROP_UNDRSCR + "DMS", entry.getKey());
            
            if (validValues.size() > 0)
            {
                // validate that the annotation value itself is in the set
                if (!validValues.contains(entry.getValue().toLowerCase()))
                {
                    buildContext.error(property.getLocation(), "Unknown annotation value \"{0}\" specified for annotation \"{1}\" for the property \"{2}\" on the \"{3}\" entity included in the annotation group \"{4}\".", 
                            entry.getValue(), entry.getKey(), property.getName(), entity.getName(), "DMS");
                    valid = false;
                }
            }
        }
        
        return valid;
    }
    
    public static boolean validateIdPropertyAnnotations(Entity entity, IdProperty idProperty, BuildContext buildContext)
    {
        // Beyond the name and value checks against ID_DMS, an id property whose type is an entity
        // also has its join column names checked while the current item is ColumnName or
        // JoinColumns. A strategy of "SEQUENCE" passes after lowercasing.
        boolean valid = true;
        
        if (idProperty.getAnnotationGroup("DMS") == null)
            return valid;
        
        Set<String> validAnnots = getSetOfAllValidAnnotations(ID_UNDRSCR + "DMS");
        
        for (java.util.Map.Entry<String, String> entry : idProperty.getAnnotationGroup("DMS").entrySet())
        {
            String annotationEntryName = entry.getKey();
            if (!validAnnots.contains(annotationEntryName))
            {
                buildContext.error(idProperty.getLocation(), "Unknown annotation \"{0}\" for the property \"{1}\" on the \"{2}\" entity included in the annotation group \"{3}\".", annotationEntryName, 
                        idProperty.getName(), entity.getName(), "DMS");
                valid = false;
            }
            
            // see if the annotation has a set of legal values
            Set<String> validValues = getAllValidValuesForAnnotation(ID_UNDRSCR + "DMS", entry.getKey());
            
            if (validValues.size() > 0)
            {
                // validate that the annotation value itself is in the set
                if (!validValues.contains(entry.getValue().toLowerCase()))
                {
                    buildContext.error(idProperty.getLocation(), "Unknown annotation value \"{0}\" specified for annotation \"{1}\" for the property \"{2}\" on the \"{3}\" entity included in the annotation group \"{4}\".", 
                            entry.getValue(), annotationEntryName, idProperty.getName(), entity.getName(), "DMS");
                    valid = false;
                }
            }

            if (idProperty.getType().isEntity() && 
                    (annotationEntryName.equals("ColumnName") ||
                     annotationEntryName.equals("JoinColumns")))
            {
                // IdPropertyUtil derives the join column list from the id property's annotations.
                // Each derived name equal to the id property's name, ignoring case, is reported;
                // for example, a derived column CUSTOMER on an id property named customer.
                List<String> annotationValues = IdPropertyUtil.getJoinColumnsBasedOnAnnotations(idProperty);
                for (String annotationValue : annotationValues)
                {
                    // make sure the annotation value doesn't conflict with the name of the id property
                    if (annotationValue.equalsIgnoreCase(idProperty.getName()))
                    {
                        buildContext.error(idProperty.getLocation(), "Annotation value \"{0}\" specified for annotation \"{1}\" on entity, \"{2}\", in annotation group \"{3}\". conflicts with IdProperty name: \"{4}\".",
                                            annotationValue, annotationEntryName, entity.getName(), "DMS", idProperty.getName());
                        valid = false;
                    }
                }
            }
        }
        
        return valid;
    }    
    
    public static Set<String> getSetOfAllValidAnnotations(String annotationGroup)
    {
        // Builds a whitelist on its first request and caches it in the static annotationsMap, so
        // later calls return the same set instance. Keys with no branch, such as SERVICE_DMS or
        // VIEW_IdGenerator, and a null key are not cached and get the immutable empty set, which
        // callers may only read. Entity and view keys share branches, so ENTITY_DMS and VIEW_DMS
        // hold equal but separate sets.
        Set<String> requestedSet = annotationsMap.get(annotationGroup);
        
        if (requestedSet == null && annotationGroup != null)
        {
            if (annotationGroup.equals(MODEL_UNDRSCR + "DMS"))
            {
                requestedSet = new HashSet<String>();
                requestedSet.add("datasource");
                requestedSet.add("hibernate.dialect");
                requestedSet.add("hibernate.connection.datasource");
                requestedSet.add("hibernate.connection.url");
                requestedSet.add("hibernate.connection.driver_class");
                requestedSet.add("hibernate-config-file");
                requestedSet.add("JavaClassDirectory");
                requestedSet.add("FactoryID");
                requestedSet.add("AssemblerClass");
                requestedSet.add("ViewAssemblerClass");
                requestedSet.add("DelegateAssemblerClass");
                requestedSet.add("LikeOperatorCaseSensitive");
                requestedSet.add("ServerGeneratedEntities");
                requestedSet.add("ManagedRemotingService");
                requestedSet.add("EntityQueryGeneratorClass");
                requestedSet.add("ViewQueryGeneratorClass");
                
                annotationsMap.put(annotationGroup, requestedSet);
            }
            else if (annotationGroup.equals(MODEL_UNDRSCR + "ServerProperties"))
            {
                requestedSet = new HashSet<String>();
                requestedSet.add("Implementation");
                
                annotationsMap.put(annotationGroup, requestedSet);
            }
            else if (annotationGroup.equals(MODEL_UNDRSCR + "JavaGeneration"))
            {
                requestedSet = new HashSet<String>();
                requestedSet.add("AssemblerPackage");
                requestedSet.add("Package");
                requestedSet.add("GenerateServiceClasses");
                requestedSet.add("AdditionalEntities");
                
                annotationsMap.put(annotationGroup, requestedSet);
            }
            else if (annotationGroup.equals(ENTITY_UNDRSCR + "DMS") ||
                        annotationGroup.equals(VIEW_UNDRSCR + "DMS"))
            {
                requestedSet = new HashSet<String>();
                requestedSet.add("datasource");
                requestedSet.add("hibernate.dialect");
                requestedSet.add("hibernate.connection.datasource");
                requestedSet.add("hibernate.connection.url");
                requestedSet.add("hibernate.connection.driver_class");
                requestedSet.add("hibernate-config-file");
                requestedSet.add("ManagedRemotingService");
                requestedSet.add("paging-enabled");
                requestedSet.add("page-size");
                requestedSet.add("paged-updates");
                requestedSet.add("dynamic-sizing");
                requestedSet.add("use-transactions");
                requestedSet.add("auto-sync-enabled");
                requestedSet.add("cache-items");
                requestedSet.add("reconnect-fetch");
                requestedSet.add("cluster-ref");
                requestedSet.add("shared-backend");
                requestedSet.add("read-security-constraint-ref");
                requestedSet.add("create-security-constraint-ref");
                requestedSet.add("update-security-constraint-ref");
                requestedSet.add("delete-security-constraint-ref");
                requestedSet.add("count-security-constraint-ref");
                requestedSet.add("update-conflict-mode");
                requestedSet.add("delete-conflict-mode");
                requestedSet.add("cluster-message-routing");
                requestedSet.add("Table");
                requestedSet.add("use-query-cache");
                requestedSet.add("FactoryID");
                requestedSet.add("AssemblerClass");
                requestedSet.add("DelegateAssemblerClass");
                requestedSet.add("LikeOperatorCaseSensitive");
                requestedSet.add("ServerGeneratedEntities");
                requestedSet.add("QueryGeneratorClass");
                
                annotationsMap.put(annotationGroup, requestedSet);
            }
            else if (annotationGroup.equals(ENTITY_UNDRSCR + "ServerProperties") ||
                    annotationGroup.equals(VIEW_UNDRSCR + "ServerProperties"))
            {
                requestedSet = new HashSet<String>();
                requestedSet.add("Implementation");
                requestedSet.add("ServerType");
                requestedSet.add("CustomDestinationFlag");
                requestedSet.add("DeploymentHandler");
                requestedSet.add("CascadeDelete");
                
                annotationsMap.put(annotationGroup, requestedSet);
            }
            else if (annotationGroup.equals(ENTITY_UNDRSCR + "JavaGeneration") ||
                    annotationGroup.equals(VIEW_UNDRSCR + "JavaGeneration"))
            {
                requestedSet = new HashSet<String>();
                requestedSet.add("AssemblerPackage");
                requestedSet.add("GenerateAssembler");
                
                annotationsMap.put(annotationGroup, requestedSet);
            }
            else if (annotationGroup.equals(ENTITY_UNDRSCR + "IdGenerator"))
            {
                requestedSet = new HashSet<String>();
                
                requestedSet.add("type");
                requestedSet.add("name");
                requestedSet.add("allocationSize");
                requestedSet.add("initialValue");
                requestedSet.add("pkColumnName");
                requestedSet.add("pkColumnValue");
                requestedSet.add("schema");
                requestedSet.add("table");
                requestedSet.add("uniqueConstraints");
                requestedSet.add("valueColumnName");
                requestedSet.add("sequenceName");
                requestedSet.add("columnNames");
                
                annotationsMap.put(annotationGroup, requestedSet);
            }
            else if (annotationGroup.equals(SERVICE_UNDRSCR + "JavaGeneration"))
            {
                requestedSet = new HashSet<String>();
                requestedSet.add("Package");
                requestedSet.add("ServicePackage");
                requestedSet.add("GenerateServiceClasses");
                requestedSet.add("AdditionalEntities");
                
                annotationsMap.put(annotationGroup, requestedSet);
            }
            else if (annotationGroup.equals(SERVICE_UNDRSCR + "DestinationInfo"))
            {
                requestedSet = new HashSet<String>();
                requestedSet.add("scope");
                requestedSet.add("security-constraint-ref");
                requestedSet.add("exclude-methods");
                requestedSet.add("channels");
                requestedSet.add("create-destination");
                
                annotationsMap.put(annotationGroup, requestedSet);
            }
            else if (annotationGroup.equals(PROP_UNDRSCR + "DMS"))
            {
                requestedSet = new HashSet<String>();
                requestedSet.add("ColumnName");
                requestedSet.add("JoinColumns");
                requestedSet.add("InverseJoinColumns");
                requestedSet.add("JoinTable");
                requestedSet.add("JoinColumnReferencedNames");
                requestedSet.add("InverseJoinColumnReferencedNames");
                requestedSet.add("load-on-demand");
                requestedSet.add("paged-updates");
                requestedSet.add("page-size");
                requestedSet.add("lazy");
                requestedSet.add("CollectionTable");
                requestedSet.add("catalog");
                requestedSet.add("schema");
                requestedSet.add("FKConstraintName");
                requestedSet.add("InverseFKConstraintName");
                
                annotationsMap.put(annotationGroup, requestedSet);
            }
            else if (annotationGroup.equals(ID_UNDRSCR + "DMS"))
            {
                requestedSet = new HashSet<String>();
                requestedSet.add("ColumnName");
                requestedSet.add("JoinColumns");
                requestedSet.add("InverseJoinColumns");
                requestedSet.add("JoinTable");
                requestedSet.add("JoinColumnReferencedNames");
                requestedSet.add("InverseJoinColumnReferencedNames");
                requestedSet.add("load-on-demand");
                requestedSet.add("paged-updates");
                requestedSet.add("lazy");
                requestedSet.add("strategy");
                requestedSet.add("generator");
                
                annotationsMap.put(annotationGroup, requestedSet);
            }
            else if (annotationGroup.equals("FILTER_DMS"))
            {
                // Filter whitelists are keyed with the literal FILTER_ prefix that getItemNames
                // builds for Filter objects.
                requestedSet = new HashSet<String>();
                requestedSet.add("auto-refresh-fill");
                requestedSet.add("propertySpecifier");
                requestedSet.add("page-queries-from-database");
                requestedSet.add("CountQuery");
                
                annotationsMap.put(annotationGroup, requestedSet);
            }
        }
        
        if (requestedSet == null)
            requestedSet = Collections.EMPTY_SET;
        
        return requestedSet;
    }
    
    public static Set<String> getAllValidValuesForAnnotation(String annotationGroup, String annotationItem)
    {
        String mapKey = annotationGroup + "_" + annotationItem;
        // Ranges are keyed as group, underscore, item; for example, ENTITY_DMS_reconnect-fetch
        // maps to identity and instance. An empty result means the value is unrestricted. That
        // answer is not cached, so it is recomputed on every lookup for such items.
        Set<String> requestedSet = annotationsRangeMap.get(mapKey);
        
        if (requestedSet == null)
        {
            if (annotationGroup.equals(ENTITY_UNDRSCR + "DMS"))
            {
                // These six entity items accept only true or false, after the callers lowercase
                // the value.
                if ("paging-enabled".equals(annotationItem) ||
                        "cache-items".equals(annotationItem) ||
                        "dynamic-sizing".equals(annotationItem) ||
                        "use-transactions".equals(annotationItem) ||
                        "auto-sync-enabled".equals(annotationItem) ||
                        "use-query-cache".equals(annotationItem))
                {
                    requestedSet = new HashSet<String>();
                    requestedSet.add("true");
                    requestedSet.add("false");
                    
                    annotationsRangeMap.put(mapKey, requestedSet);
                }
                else if ("reconnect-fetch".equals(annotationItem))
                {
                    requestedSet = new HashSet<String>();
                    requestedSet.add("identity");
                    requestedSet.add("instance");
                    
                    annotationsRangeMap.put(mapKey, requestedSet);
                }
                else if ("update-conflict-mode".equals(annotationItem))
                {
                    requestedSet = new HashSet<String>();
                    requestedSet.add("none");
                    requestedSet.add("property");
                    requestedSet.add("object");
                    
                    annotationsRangeMap.put(mapKey, requestedSet);
                }
                else if ("delete-conflict-mode".equals(annotationItem))
                {
                    requestedSet = new HashSet<String>();
                    requestedSet.add("none");
                    requestedSet.add("object");
                    
                    annotationsRangeMap.put(mapKey, requestedSet);
                }
                else if ("cluster-message-routing".equals(annotationItem))
                {
                    requestedSet = new HashSet<String>();
                    requestedSet.add("none");
                    requestedSet.add("server-to-server");
                    requestedSet.add("broadcast");
                    
                    annotationsRangeMap.put(mapKey, requestedSet);
                }
            }
            else if (annotationGroup.equals(PROP_UNDRSCR + "DMS"))
            {
                if ("load-on-demand".equals(annotationItem) || 
                    "paged-updates".equals(annotationItem) || 
                    "lazy".equals(annotationItem))
                {
                    requestedSet = new HashSet<String>();
                    requestedSet.add("true");
                    requestedSet.add("false");
                    
                    annotationsRangeMap.put(mapKey, requestedSet);
                }
                
            }
            else if (annotationGroup.equals(ID_UNDRSCR + "DMS"))
            {
                // Only the id strategy item is range-limited; the other ID_DMS items accept any
                // value.
                if ("strategy".equals(annotationItem))
                {
                    requestedSet = new HashSet<String>();
                    requestedSet.add("auto");
                    requestedSet.add("sequence");
                    requestedSet.add("table");
                    requestedSet.add("identity");
                    
                    annotationsRangeMap.put(mapKey, requestedSet);
                }
            }
            else if (annotationGroup.equals(ENTITY_UNDRSCR + "IdGenerator"))
            {
                if ("type".equals(annotationItem))
                {
                    requestedSet = new HashSet<String>();
                    requestedSet.add("sequence");
                    requestedSet.add("table");
                    annotationsRangeMap.put(mapKey, requestedSet);
                }
            }
        }
        
        if (requestedSet == null)
            requestedSet = Collections.EMPTY_SET;
        
        return requestedSet;
    }
    
    public static boolean isIntrospectedEntity(Entity entity)
    {
        // An entity counts as introspected when its ServerProperties Destination item is present
        // and not the empty string; the value is not parsed further here.
        String introspectedEntityName = entity.getAnnotationItem("ServerProperties", "Destination");
        return introspectedEntityName != null && !introspectedEntityName.equals("");
    }
    
    public static String getModelNameForIntrospectedEntity(Entity entity)
    {
        // Returns the text before the first dot: "A.B.C" gives "A", while "B" with no dot gives
        // null, as does a missing item.
        String introspectedEntityName = entity.getAnnotationItem("ServerProperties", "Destination");
        
        if (introspectedEntityName != null)
        {
            // find the part before the dot
            int indexOfDot = introspectedEntityName.indexOf('.');
            
            if (indexOfDot != -1)
            {
                return introspectedEntityName.substring(0, indexOfDot);
            }
            else
                return null;
        }
        else
            return null;
    }
    
    @Override
    public Collection<String> getAnnotationGroups(Annotations annotationObject)
    {
        // Branch order matters: IdProperty and Filter are tested before the general Property
        // branch, so an object matching more than one type gets the first matching list. Any other
        // annotated object gets an immutable empty list.
        List<String> result;
        if (annotationObject instanceof Model)
        {
            result = getModelAnnotationGroupNames();
        } 
        else if (annotationObject instanceof Entity)
        {
            result = getEntityAnnotationGroupNames();
        } 
        else if (annotationObject instanceof View)
        {
            result = getViewAnnotationGroupNames();
        } 
        else if (annotationObject instanceof Service)
        {
            result = getServiceAnnotationGroupNames();
        } 
        else if (annotationObject instanceof IdProperty)
        {
            result = getIdPropertyAnnotationGroupNames();
        } 
        else if (annotationObject instanceof Filter)
        {
            result = getFilterAnnotationGroupNames();
        } 
        else if (annotationObject instanceof Property)
        {
            result = getPropertyAnnotationGroupNames();
        }
         else
        {
            result = Collections.emptyList();
        }

        return result;
    }
    
    protected List<String> getModelAnnotationGroupNames()
    {
        // Each call builds a fresh list, so callers can modify the result without affecting later
        // calls.
        List<String> result = new ArrayList<String>();
        result.add("DMS");
        result.add("ServerProperties");
        result.add("JavaGeneration");
        return result;
    }
    
    protected List<String> getEntityAnnotationGroupNames()
    {
        return getStrucutredTypeAnnotationGroupNames();
    }
    
    protected List<String> getViewAnnotationGroupNames()
    {
        return getStrucutredTypeAnnotationGroupNames();
    }
    
    protected List<String> getStrucutredTypeAnnotationGroupNames()
    {
        // Entities and views share this list, including IdGenerator. For a view, getItemNames then
        // finds no VIEW_IdGenerator whitelist and returns an empty set.
        List<String> result = new ArrayList<String>();
        result.add("DMS");
        result.add("ServerProperties");
        result.add("JavaGeneration");
        result.add("IdGenerator");
        return result;
    }
    
    protected List<String> getServiceAnnotationGroupNames()
    {
        List<String> result = new ArrayList<String>();
        result.add("JavaGeneration");
        result.add("DestinationInfo");
        return result;
    }
    
    protected List<String> getPropertyAnnotationGroupNames()
    {
        List<String> result = new ArrayList<String>();
        result.add("DMS");
        return result;
    }
    
    protected List<String> getIdPropertyAnnotationGroupNames()
    {
        List<String> result = new ArrayList<String>();
        result.add("DMS");
        return result;
    }
    
    protected List<String> getFilterAnnotationGroupNames()
    {
        List<String> result = new ArrayList<String>();
        result.add("DMS");
        return result;
    }

    @Override
    public Collection<String> getItemNames(Annotations annotationsObject, String annotationGroup)
    {
        // Maps the object kind to its key prefix, testing types in the same order as
        // getAnnotationGroups. The result is the cached whitelist itself, or the shared empty set,
        // not a copy; only the fallback branch creates a new set.
        Set<String> result;

        if (annotationsObject instanceof Model)
        {
            result = getSetOfAllValidAnnotations(MODEL_UNDRSCR + annotationGroup);
        }
        else if (annotationsObject instanceof Entity)
        {
            result = getSetOfAllValidAnnotations(ENTITY_UNDRSCR + annotationGroup);
        }
        else if (annotationsObject instanceof View)
        {
            result = getSetOfAllValidAnnotations(VIEW_UNDRSCR + annotationGroup);
        }
        else if (annotationsObject instanceof Service)
        {
            result = getSetOfAllValidAnnotations(SERVICE_UNDRSCR + annotationGroup);
        }
        else if (annotationsObject instanceof IdProperty)
        {
            result = getSetOfAllValidAnnotations(ID_UNDRSCR + annotationGroup);
        }
        else if (annotationsObject instanceof Filter)
        {
            result = getSetOfAllValidAnnotations("FILTER_" + annotationGroup);
        }
        else if (annotationsObject instanceof Property)
        {
            result = getSetOfAllValidAnnotations(PROP_UNDRSCR + annotationGroup);
        }
        else
        {
            result = new HashSet<String>();
        }

        return result;
    }
}
