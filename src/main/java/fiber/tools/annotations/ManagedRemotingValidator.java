/*
 * Checks that a model's annotations are consistent with managed remoting: model-level settings,
 * each managed remoting service's destination and code generation flags, and each function's
 * ManagedRemoting group. visitModel stores the model in a field that the service and function
 * checks later read for a model-level fallback and for entity lookups, so it has to run before
 * them. visitFunction dispatches on the OperationType item to a per-operation validator, and these
 * validators share helpers for return types, entity parameters, page size, identifier mapping and
 * property names. Problems are reported through the inherited buildContext rather than thrown.
 * Helpers return null or false after reporting, so later checks can skip a missing entity without
 * reporting it twice. getAnnotationGroups and getItemNames declare which groups and items this
 * validator covers for models, services and functions.
 */
package fiber.tools.annotations;

import fiber.core.api.Annotations;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.service.Function;
import fiber.core.api.service.Parameter;
import fiber.core.api.service.Service;
import fiber.core.api.type.Type;
import fiber.core.impl.AbstractAnnotationValidator;
import fiber.core.util.StringUtils;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ManagedRemotingValidator extends AbstractAnnotationValidator
{
    /**
     * Set by visitModel and read by visitService for the model-level GenerateServiceClasses
     * fallback and by the function helpers through getEntity, so it stays null until a model has
     * been visited.
     */
    private Model model;
    public static final String ID = "MANAGED_REMOTING_VALIDATOR";

    @Override
    public String getId()
    {
        return ID;
    }

    @Override    
    public boolean visitModel(Model model)
    {
        this.model  = model;
        boolean foundReferenceToManagedRemoting = false;
        // Boolean.parseBoolean is true only for the text "true" in any case; null or any other
        // text counts as false, so an absent item leaves this flag unset.
        String MRInModelStr = model.getAnnotationItem("DMS", "ManagedRemotingService");
        if (Boolean.parseBoolean(MRInModelStr))
        {
            foundReferenceToManagedRemoting = true;
        }
        // Any single managed remoting service is enough to require the check below; the loop stops
        // at the first one found.
        for(Service service : model.getServices()) {
            if (GenerationUtils.isManagedRemotingService(service)) {                    
                foundReferenceToManagedRemoting = true;
                break;
            }
        }  
        
        // A model with no reference to managed remoting always passes this visit.
        boolean valid = true;
        if (foundReferenceToManagedRemoting)
        {
            String serverGeneratedEntities = model.getAnnotationItem("DMS", "ServerGeneratedEntities");

            // A missing ServerGeneratedEntities item is treated like true, so only an explicit
            // false value passes this check.
            if (serverGeneratedEntities == null || Boolean.parseBoolean(serverGeneratedEntities))
            {
                valid = false;
                buildContext.error(model.getLocation(), 
                            "Server generated entities must be turned off. \"{0}\" in \"{1}\" must be set to false", 
                                new Object[] {"ServerGeneratedEntities", "DMS" });
            }            
        }

        return valid;
    }
    
    @Override
    public boolean visitService(Service service) {
        // The error count pushed here is popped at the end; the service passes only if neither
        // check below reported an error.
        buildContext.pushErrorCount();
        if (GenerationUtils.isManagedRemotingService(service)) {
            String createDestinationOnDeployment = service.getAnnotationItem("DestinationInfo", "create-destination");

            // As with the model check, a missing create-destination item fails, and only an
            // explicit false value passes.
            if (createDestinationOnDeployment == null || Boolean.parseBoolean(createDestinationOnDeployment)) {

                buildContext.error(service.getLocation(),
                                "ManagedRemoting classes are not created on deployment. \"{0}\" in \"{1}\"s \"{2}\" must be set to false",
                                new Object[]{"create-destination", service.getName(), "DestinationInfo"});
            }
            String javaGeneration = service.getAnnotationItem("JavaGeneration", "GenerateServiceClasses");
            // A service-level GenerateServiceClasses of true is enough; otherwise the model-level
            // value is consulted, and the resulting error is placed at the model's location
            // although its text names this service.
            if (javaGeneration == null || !Boolean.parseBoolean(javaGeneration)) {
                javaGeneration = model.getAnnotationItem("JavaGeneration", "GenerateServiceClasses");
                if (javaGeneration == null || !Boolean.parseBoolean(javaGeneration)) {

                    buildContext.error(model.getLocation(),
                                    "Java Service classes must be generated. \"{0}\" in \"{1}\"s \"{2}\" must be set to true",
                                    new Object[]{"GenerateServiceClasses", service.getName(), "JavaGeneration"});
                }
            }
        }
        boolean success = buildContext.popErrorCount() == 0;
        return success;
    }
    
    @Override    
    public boolean visitFunction(Function function) {
        buildContext.pushErrorCount();
        Map<String,String> managedRemotingDefinition = function.getAnnotationGroup("ManagedRemoting");
            
        if (managedRemotingDefinition != null) {
            // entries without an operation type are not validated
            String operationType = managedRemotingDefinition.get("OperationType");  
            if (operationType != null) {
                // Create only needs an entity among the parameters; Update and RemotingInclude
                // have no checks, and the other operations use the helpers below. The comparisons
                // are exact, so a value such as "create" falls through to the error branch.
                if ("Create".equals(operationType)) {
                    isEntityInParams(function, operationType);
                } 
                else
                if ("Update".equals(operationType)) {
                } 
                else
                if ("Delete".equals(operationType)) {
                    validateForDelete(function, managedRemotingDefinition);
                } 
                else
                if ("Fill".equals(operationType)) {
                    validateForFill(function, managedRemotingDefinition);
                } 
                else
                if ("FindItem".equals(operationType)) {
                    // FindItem only requires a single entity return type; the entity returned by
                    // the helper is not used further.
                    getSingleEntityReturnType(function, operationType);
                }
                else
                if ("Get".equals(operationType)) {
                    validateForGet(function, managedRemotingDefinition);
                }   
                else
                if ("FillAssociation".equals(operationType)) {
                     validateForFillAssociation(function, managedRemotingDefinition);
                }
                else
                if ("RemotingExclude".equals(operationType)) {
                    validateForExclude(function);
                }
                else
                if ("RemotingInclude".equals(operationType)) {
                    //do nothing
               }
               else
                {
                    buildContext.error(function.getLocation(), 
                                        "The value \"{0}\" for item-type \"OperationType\" on the function \"{1}\" must be Create, Update, Delete, Fill, Get, FindItem, FillAssociation, Exclude, Include.", 
                                    new Object[] {operationType, function.getName()});
                }
            }
        }

        // Success means none of the dispatched checks reported an error since the push at the
        // start of this method.
        boolean success = buildContext.popErrorCount() == 0;
        return success;
    }

    /**
     * RemotingExclude functions must not carry a DestinationInfo security-constraint-ref item; any
     * non-null value, even an empty one, is reported.
     */
    private void validateForExclude(Function function)
    {
        String securityConstrainRef = function.getAnnotationItem("DestinationInfo", "security-constraint-ref");
        if (securityConstrainRef != null)
        {
            buildContext.error(function.getLocation(), 
                            "Function \"{0}\" has operation \"Exclude\".  Security Constraints are not allowed.",
                            new Object[] {function.getName()});
        }
    }

    /**
     * Get must return a single entity, and the parameters are then checked to supply that entity's
     * identifiers, optionally mapped through IdMapping; when the return type is not an entity, the
     * identifier check returns at once.
     */
    private void validateForGet(Function function, Map<String, String> managedRemotingDefinition) {
        Entity entityForGet = getSingleEntityReturnType(function, "Get");

        String idPropMapping = managedRemotingDefinition.get("IdMapping");
        // validate the function params with respect to the entity
        checkIdentifiersInParameters(entityForGet, idPropMapping, function);
    }

    /**
     * FillAssociation must return a collection of entities, name an existing ParentManagedEntity
     * whose identifiers the parameters supply, and name a PropertyName that is a data property of
     * that parent.
     */
    private void validateForFillAssociation(Function function, Map<String, String> managedRemotingDefinition)
    {
         getCollectionEntityReturnType(function,"FillAssociation");
         checkPageSize(managedRemotingDefinition.get("PageSize"),function);

         Entity parentEntityForFillAssociation = representsValidEntity(managedRemotingDefinition.get("ParentManagedEntity"),function);
         String idPropMapping = managedRemotingDefinition.get("IdMapping");

         checkIdentifiersInParameters(parentEntityForFillAssociation, idPropMapping, function);

         // validate that property is a property of the parent entity
         String propertyName = managedRemotingDefinition.get("PropertyName");
         // A missing PropertyName is reported only when the parent resolved. With no parent,
         // checkEntityHasProperty returns false without another error, because
         // representsValidEntity already reported it.
         if (propertyName == null && parentEntityForFillAssociation != null)
             buildContext.error(function.getLocation(), "\"{0}\" \"{1}\" must be specified for the function \"{2}\".", new Object[] {"FillAssociation","PropertyName", function.getName()});
         else
             checkEntityHasProperty(parentEntityForFillAssociation,propertyName,function);

    }

    /**
     * Fill must return a collection of entities. Its Properties item is split on commas, and
     * StringTokenizer drops empty tokens: "name, price,," yields "name" and " price". Each token
     * is trimmed in checkEntityHasProperty and must be a data property of the returned entity.
     */
    private void validateForFill(Function function, Map<String, String> managedRemotingDefinition) {
        Entity entityForFill = getCollectionEntityReturnType(function,"Fill");
        checkPageSize(managedRemotingDefinition.get("PageSize"),function);
        String refreshFillProperties = managedRemotingDefinition.get("Properties");
        // validate the tokens in the property are valid entity properties in the current model
        if (refreshFillProperties != null) {
            StringTokenizer st = new StringTokenizer(refreshFillProperties,",");
            while(st.hasMoreTokens()) {
                checkEntityHasProperty(entityForFill, st.nextToken(), function);
            }
        }
        validateFillAutoRefreshProperties(function, managedRemotingDefinition);
        validateFilterForFill(function, managedRemotingDefinition, entityForFill);
    }


    /**
     * When a Filter item is given and the entity resolved, its value must equal the name of one of
     * that entity's non-implicit filters; an implicit filter with the same name does not satisfy
     * it.
     */
    private void validateFilterForFill(Function function, Map<String, String> managedRemotingDefinition,
                                       Entity entityForFill)
    {
        if (managedRemotingDefinition.get("Filter") != null && entityForFill != null)
        {
            boolean foundFilter = false;

            for(Filter filter : entityForFill.getFilters())
            {
                if (!filter.isImplicit() && filter.getName().equals(managedRemotingDefinition.get("Filter")))
                {
                    foundFilter = true;
                    break;
                }
            }

            if (!foundFilter)
            {
                buildContext.error(function.getLocation(),
                                    "The @Fill named filter \"{0}\"  on the function \"{1}\" is not found " +
                                    "on the entity \"{2}\".",
                                    new Object[]{managedRemotingDefinition.get("Filter"),function.getName(),
                                                 entityForFill.getName()});

            }
        }
    }

    /**
     * A Delete function may identify its target either by an entity parameter, in which case
     * nothing else is checked, or by a ManagedEntity item naming a model entity whose identifiers
     * the parameters must then supply.
     */
    private void validateForDelete(Function function, Map<String, String> managedRemotingDefinition) {

        // mark error for functions without entities
        if (!isEntityInParams(function, "Delete")) {

            // the item-type ManagedEntity must be present and valid
            String managedEntityValue = managedRemotingDefinition.get("ManagedEntity");
            // A missing or empty ManagedEntity is reported with the missing-entity-argument text,
            // because isEntityInParams stays silent for Delete and leaves that error to this
            // branch.
            if (StringUtils.isEmpty(managedEntityValue)) {
                buildContext.error(function.getLocation(), "The \"{0}\" function  \"{1}\" must have at least one argument that is an entity.", new Object[] { "Delete", function.getName() });
            } else {
                if (model.getEntity(managedEntityValue) == null) {
                    buildContext.error(function.getLocation(), "The item-type \"ManagedEntity\" must be set on the function \"{0}\".", new Object[] { function.getName(),
                            managedEntityValue });
                } else {
                    String idPropMapping = managedRemotingDefinition.get("IdMapping");
                    // validate the function params with respect to the entity
                    checkIdentifiersInParameters(model.getEntity(managedEntityValue), idPropMapping, function);
                }
            }
        }
    }

    /**
     * Compares the entity's identifier properties with the function's parameters, first by count
     * and IdMapping, then by type. Example: an entity with int identifiers orderId and lineNo and
     * a function taking one int reports more identifiers than parameters. It then reports the
     * missing IdMap for a multi-identifier entity, and finally the identifier that the type
     * matching leaves without a parameter.
     */
    private void checkIdentifiersInParameters(Entity entity, String idPropMapping, Function function) {

        // a missing entity has already been reported
        if (entity == null) {
            return;
        }
        Collection<IdProperty> idProps = entity.getIdProperties();

        if (idProps.size() > function.getParameters().size()) {
            buildContext.error(function.getLocation(), "There are more identifiers for  \"{0}\" than there are params in the function \"{1}\".", new Object[] {
                    entity.getName(), function.getName() });
        } else if (idProps.size() < function.getParameters().size() && StringUtils.isEmpty(idPropMapping)) {
            buildContext.error(function.getLocation(), "The item-type \"IdMap\" is missing on the function \"{0}\" and there are multiple args, so cannot determine mapping.", new Object[] {
                    function.getName() });
        }

        // Each comma-separated entry is trimmed before comparison, so " id " matches an identifier
        // named id; an entry naming no identifier of the entity is reported by name.
        if (!StringUtils.isEmpty(idPropMapping)) {

            // valdiate the entries in the mapping
            String[] idNames = StringUtils.split(idPropMapping, ",");

            for (String idName : idNames) {

                idName = idName.trim();
                boolean foundId = false;
                for(IdProperty idProperty : idProps) {
                    if (idName.equals(idProperty.getName())) {
                        foundId = true;
                        break;
                    }
                }
                if (!foundId) {
                    buildContext.error(function.getLocation(), "The item-type \"IdMap\"" +
                            " entry \"{0}\" is not found in the Identity properties of \"{1}\" on the function \"{2}\".", new Object[] { idName, entity.getName(), function.getName() });
                }
            }
        } else if (idProps.size() > 1) {
            // Without an IdMapping, an entity with two or more identifiers is always rejected,
            // whatever the parameter count.
            buildContext.error(function.getLocation(), "The item-type \"IdMap\" is missing on the function \"{0}\".  The entity \"{1}\" has more than on identifier", new Object[] {
                    function.getName(), entity.getName() });
        }

        // validate entity identities to the function parameters
        validateIdPropertyTypesToParameterTypes(entity, function);
    }

    /**
     * Pairs each identifier, in the order getIdProperties returns them, with the first parameter
     * whose type can be coerced to the identifier's type and that no earlier identifier took, so
     * each parameter is used at most once. Example: identifiers id:String and rev:int with
     * parameters (String s, int n) give id→s and rev→n. With only (String s), rev gets no match
     * and is reported.
     */
    private void validateIdPropertyTypesToParameterTypes(Entity entity, Function function)
    {
        Collection<IdProperty> idProps = entity.getIdProperties();
        Map<IdProperty, Parameter> matchingParams = new HashMap<IdProperty, Parameter>();

        for(IdProperty idProp : idProps) {

            Parameter matchingParam = null;
            for (Parameter param : function.getParameters()) {
                // values().contains scans every pairing made so far, which is how a parameter
                // already given to an earlier identifier is passed over.
                if (param.getType().canCoerceTo(idProp.getType()) && !(matchingParams.values().contains(param))) {
                    matchingParam = param;
                    break;
                }
            }

            matchingParams.put(idProp, matchingParam);

        }

        // identifiers without a matching parameter are mapped to null
        if (matchingParams.containsValue(null)) {
            // Names are appended each followed by a comma, so a single unmatched identifier lineNo
            // appears as "lineNo,". The order follows HashMap key iteration, which need not match
            // the entity's order.
            String missingIdsInParams = "";

            for (IdProperty idProperty : matchingParams.keySet())
            {
                if (matchingParams.get(idProperty) == null) {
                    missingIdsInParams = missingIdsInParams + idProperty.getName() + ",";
                }
            }

            // The singular wording depends on the entity's total identifier count, not on how many
            // identifiers went unmatched.
            if (idProps.size() == 1) {
                buildContext.error(function.getLocation(), "The identifier \"{0}\"s for entity \"{1}\" does" +
                        " not match the argument type for function \"{2}\"", new Object[]{
                        missingIdsInParams, entity.getName(), function.getName()});
            } else {
                buildContext.error(function.getLocation(), "The identifiers \"{0}\" for entity \"{1}\" do" +
                        " not match the arguments' type for function \"{2}\"", new Object[]{
                        missingIdsInParams, entity.getName(), function.getName()});
            }
        }
    }

    /**
     * Looks up the model entity named by the return type's expression when the return type is an
     * entity. Otherwise, or when no model entity has that name, it reports an error and returns
     * null.
     */
    private Entity getSingleEntityReturnType(Function function, String operationType)
    {
        Entity entity = null;
        Type returnType = function.getReturnTypeDeclaration().getType();
        if (returnType.isEntity()) {
            entity = model.getEntity(function.getReturnTypeDeclaration().getType().getExpression());
        }

        if (entity == null) {
            buildContext.error(function.getLocation(), "The \"{0}\" function  \"{1}\" must return an entity.", new Object[] { operationType, function.getName() });
        }

        return entity;
    }

    /**
     * The collection counterpart of getSingleEntityReturnType: the return type must be a
     * collection whose leaf type is an entity, and the entity named by that leaf type is returned,
     * or null after an error.
     */
    private Entity getCollectionEntityReturnType(Function function,String operationType) {
         Entity entity = null;
         Type returnType = function.getReturnTypeDeclaration().getType();
         if (returnType.isCollectionType() && returnType.getLeafType().isEntity()) {
             entity = model.getEntity(returnType.getLeafType().getExpression());
         }
         if (entity == null) {
             buildContext.error(function.getLocation(), "The \"{0}\" function  \"{1}\" must return a collection of entities.", new Object[] { operationType, function.getName() });
         }

         return entity;
     }

    /**
     * Returns true as soon as any parameter's leaf type is an entity, so a collection of entities
     * also counts. For Delete, no error is reported here, because validateForDelete accepts a
     * ManagedEntity item instead.
     */
    private boolean isEntityInParams(Function function, String operationType)
    {

        for(Type type : function.getSignature().getParameterTypes()) {
            if (type.getLeafType().isEntity()) {
                return true;
            }
        }

        if (!"Delete".equals(operationType)) {
            buildContext.error(function.getLocation(), "The \"{0}\" function  \"{1}\" must have at least one argument that is an entity.", new Object[] { operationType, function.getName() });
        }

        return false;
    }

    /**
     * A missing PageSize is allowed; otherwise the trimmed text must parse as an int from 3 to
     * 32766, since Short.MAX_VALUE (32767) is excluded. "2" and "32767" fail, "3" and " 100 "
     * pass, and unparseable text such as "ten" keeps the initial -1 and fails.
     */
    private void checkPageSize(String pageSizeStr,Function function) {
        if (pageSizeStr != null) {
            int pageSize = -1;
            try {
                pageSize = Integer.parseInt(pageSizeStr.trim());
            } catch (Exception e) {}

                if (pageSize <= 2 || pageSize >= Short.MAX_VALUE) {
                    buildContext.error(function.getLocation(), "The pageSize \"{0}\" for the function  \"{1}\" is not within the range [3,32000].", new Object[] { pageSizeStr, function.getName() });
                }
        }
    }

    /**
     * Resolves the ParentManagedEntity name for FillAssociation; a missing name and a name with no
     * model entity are each reported, and null is returned in either case.
     */
    private Entity representsValidEntity(String managedEntityName,Function function) {
        Entity validEntity = null;
        if (managedEntityName != null) {
            validEntity = model.getEntity(managedEntityName);
            if (validEntity == null) {
                buildContext.error(function.getLocation(), "The managedEntity \"{0}\" for the function  \"{1}\" cannot be found in the current model.", new Object[] { managedEntityName, function.getName() });
            }
        } else {
            buildContext.error(function.getLocation(), "\"{0}\" \"{1}\" must be specified for the function \"{2}\".", new Object[] {"FillAssociation","ParentManagedEntity", function.getName()});
        }
        return validEntity;
    }

    /**
     * Returns false without reporting when the entity is null; otherwise the trimmed name must
     * match one of the entity's data properties, and a miss is reported with the untrimmed name.
     */
    private boolean checkEntityHasProperty(Entity entity, String propertyName,Function function) {
        boolean hasProperty = true;

        if (entity == null)  {
            // a missing entity has already been reported
            hasProperty = false;
        }
        else
        if (entity.getDataProperty(propertyName.trim()) == null) {
            hasProperty = false;
            buildContext.error(function.getLocation(), "The managedEntity \"{0}\" does not have property  \"{1}\" specified on the function  \"{2}\".", new Object[] {
                    entity.getName(), propertyName, function.getName() });
        }
        return hasProperty;
    }

    /**
     * An absent or empty AutoRefresh is allowed; otherwise it must exactly match one of the three
     * values, case included, and the error lists them joined by commas.
     */
    private void validateFillAutoRefreshProperties(Function function, Map<String, String> managedRemotingDefinition) {

        String entryValue = managedRemotingDefinition.get("AutoRefresh");
        if (entryValue != null && entryValue.length() > 0) {
            String itemEntryName = "AutoRefresh";
            // check that the entry value is one of the valid values
            String[] validValues = new String[] { "DoNotRefresh", "AlwaysRefresh", "RefreshWithProperties" };

            boolean hasValidValue = false;
            for (String validValue : validValues) {

                if (entryValue.equals(validValue)) {
                    hasValidValue = true;
                }
            }

            if (!hasValidValue) {
                buildContext.error(function.getLocation(), "The Function \"{0}\"s  \"{1}\" entry \"{2}\" must be " +
                        "one of the following: \"{3}\".", new Object[] {
                        function.getName(), itemEntryName, entryValue, StringUtils.join(validValues, ",") });
            }
        }
    }

    /**
     * Chooses group names by the object's runtime type: DMS for models, JavaGeneration and
     * DestinationInfo for services, ManagedRemoting for functions.
     */
    @Override
    public Collection<String> getAnnotationGroups(Annotations annotationObject)
    {
        List<String> result;
        //If the source object is a model, then look up the model's annotation groups.
        if (annotationObject instanceof Model) {
            result = getModelAnnotationGroupNames();
        }
        else
        //If the source object is a service, then lookup the service's annotation groups.
        if (annotationObject instanceof Service) {
            result = getServiceAnnotationGroupNames();
        }
        else
        //If the source object is a function, then lookup the function's annotation groups.
        if (annotationObject instanceof Function) {
            result = getFunctionAnnotationGroupNames();
        }
        else {
            // Any other annotated object gets Collections.emptyList(), which is immutable, unlike
            // the new ArrayList returned by the other branches.
            result = Collections.emptyList();
        }
        return result;
    }

    /**
     * Get the annotation group names for the model.
     *
     * @return  The list of annotation group names.
     */
    protected List<String> getModelAnnotationGroupNames()
    {
        List<String> result = new ArrayList<String>();

        result.add("DMS");

        return result;
    }
    
    /**
     * Get the annotation group names for a service.
     *
     * @return  The list of annotation group names.
     */
    protected List<String> getServiceAnnotationGroupNames()
    {
        List<String> result = new ArrayList<String>();

        result.add("JavaGeneration");
        result.add("DestinationInfo");

        return result;
    }

    /**
     * Get the annotation group names for functions.
     *
     * @return  The list of annotation group names.
     */
    protected List<String> getFunctionAnnotationGroupNames()
    {
        List<String> result = new ArrayList<String>();

        result.add("ManagedRemoting");

        return result;
    }

    /**
     * Chooses item names by object type and group; a group that the matching helper does not list
     * yields an empty list.
     */
    @Override
    public Collection<String> getItemNames(Annotations annotationObject, String annotationGroup)
    {
        List<String> result;
        //If the source object is a model, then look up the model's item names.
        if (annotationObject instanceof Model) {
            result = getModelAnnotationItems(annotationGroup);
        }
        else 
        if (annotationObject instanceof Service) {
            result = getServiceAnnotationItems(annotationGroup);
        }
        else
        //If the source object is a function, then lookup the function's item names
        if (annotationObject instanceof Function) {
            result = getFunctionAnnotationItems(annotationGroup);
        }
        else {
            // Unlike getAnnotationGroups, other object types get a new mutable list here.
            result = new ArrayList<String>();
        }
        return result;        
    }

    /**
     * Get the annotation items for a model.
     *
     * @return  The list of annotation item names.
     */
    protected List<String> getModelAnnotationItems(String annotationGroup)
    {
        List<String> result = new ArrayList<String>();

        if ("DMS".equals(annotationGroup))
        {
            result.add("ManagedRemotingService");
        }
        else
        if ("DestinationInfo".equals(annotationGroup))
        {
            result.add("ManagedRemoting");
        }


        return result;
    }

    /**
     * Get the annotation items for a service.
     */
    protected List<String> getServiceAnnotationItems(String annotationGroup) {
        List<String> result = new ArrayList<String>();
        if ("DestinationInfo".equals(annotationGroup)) {
            result.add("create-destination");
        }
        else
        if ("JavaGeneration".equals(annotationGroup)) {
            result.add("GenerateServiceClasses");
        }
        return result;
    }
    /**
     * Get the annotation items for a function.
     *
     * @return  The list of annotation item names.
     */
    protected List<String> getFunctionAnnotationItems(String annotationGroup)
    {
        List<String> result = new ArrayList<String>();

        if ("ManagedRemoting".equals(annotationGroup))
        {
            // The list holds both the item keys read by visitFunction and its helpers and the
            // OperationType values themselves.
            result.add("OperationType");
            result.add("Create");
            result.add("HandleErrors");
            result.add("Update");
            result.add("Delete");
            result.add("ManagedEntity");
            result.add("IdMapping");
            result.add("Fill");
            result.add("PageSize");
            result.add("Properties");
            result.add("AutoRefresh");
            result.add("Filter");
            result.add("FindItem");
            result.add("Get");
            result.add("FillAssociation");
            result.add("ParentManagedEntity");
            result.add("PropertyName");
            result.add("RemotingExclude");
            result.add("RemotingInclude");
        }
        else
        if ("DestinationInfo".equals(annotationGroup))
        {
            // security-constraint-ref is the function-level DestinationInfo item that
            // validateForExclude reads.
            result.add("security-constraint-ref");
        }

        return result;
    }
}
