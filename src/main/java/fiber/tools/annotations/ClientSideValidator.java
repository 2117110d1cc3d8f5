package fiber.tools.annotations;

import fiber.core.api.Annotations;
import fiber.core.api.Declaration;
import fiber.core.api.Definition;
import fiber.core.api.Model;
import fiber.core.api.entity.CriteriaFilter;
import fiber.core.api.entity.DerivedProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.Method;
import fiber.core.api.entity.PassthroughFilter;
import fiber.core.api.entity.Property;
import fiber.core.api.entity.Variant;
import fiber.core.api.service.Function;
import fiber.core.api.service.Parameter;
import fiber.core.api.service.Service;
import fiber.core.api.style.Style;
import fiber.core.api.term.Term;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.api.type.Type;
import fiber.core.api.view.View;
import fiber.core.impl.AbstractAnnotationValidator;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.service.FunctionImpl;
import fiber.core.impl.service.ServiceImpl;
import fiber.core.util.StringUtils;
import fiber.gen.as.utils.ASGenerationUtils;
import fiber.gen.as.wrapper.ASServiceWrapperGenerator;
import fiber.gen.as.wrapper.ServiceCollectionProvider;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Validates whether or not a model can be translated into a client-side
 * ActionScript model, and collects the explicit and implicit services
 * that are generated for it.
 */
@SuppressWarnings("nls")
public class ClientSideValidator extends AbstractAnnotationValidator implements ServiceCollectionProvider
{
    private static final String DELETE_FUNCTION_NAME = "delete"; //$NON-NLS-1$

    private static final String UPDATE_FUNCTION_NAME = "update"; //$NON-NLS-1$

    private static final String VOID_FUNCTION_RETURN_TYPE = "void"; //$NON-NLS-1$

    private static final String CREATE_FUNCTION_NAME = "create"; //$NON-NLS-1$

    private final static String TRUE = "true"; //$NON-NLS-1$
    
    public static final String ID = ClientSideValidator.class.getName();
    
    private Service currentService = null;
    
    
    /**
     * Returns the validator registered on the model, or a new validator if
     * there is no model or none is registered.
     * @param model
     * @return the validator for this model
     */
    public static ClientSideValidator getInstanceForModel(Model model)
    {
        ClientSideValidator instance = null;
        if (model != null)
        {
            instance = (ClientSideValidator)model.
                    getAnnotationValidator(ClientSideValidator.ID);
        }
        // A newly created instance is not registered on the model, and its caches stay unset until
        // preProcess runs on it.
        return instance == null ? new ClientSideValidator() : instance;
    }
   
    // Accessors for cached structures and other informational stuff
    /**
     * Finds the parent service of a function.  This is kept track of during
     * service traversal.
     * 
     * @param function
     * @return parent service of function, or null if it was not visited
     */
    public Service getParentService(Function function)
    {
        return parentServicesMap.get(function);
    }
    
    public Entity getParentEntity(Filter filter)
    {
        return parentEntitiesMap.get(filter);
    }
    
    /**
     * This can be useful when iterating over functions for their DMS
     * annotations.  Explicit service functions will return null here.
     * Implicit service functions coming from filters will return the
     * filter of the function, which presumably contains the annotations.
     * 
     * @param function
     * @return a filter whose annotations correspond to an implict function.
     *         if the function is explicit then null will be returned
     */
    public Filter getBackingFilter(Function function)
    {
        Filter filter = null;
        Service parentService = getParentService(function);
        // Implicit functions are named after the filters they were built from, so the filter is
        // found by function name. The create, update and delete functions added for entities were
        // not built from any filter. The function must have been visited by visitFunction first,
        // otherwise no parent service is recorded for it.
        if (parentService.isImplicit())
        {
            StructuredType type = parentService.getCorrespondingStructuredType();
            filter = type.getFilter(function.getName());
        }
        return filter;
    }
    
    /**
     * This is just a check on the service type.
     * 
     * @param type
     * @return whether servertype resolves to LCDS server type
     */
    public boolean isLCDSManaged(StructuredType type)
    {
        // Both the plain and the introspected LCDS server types count as LCDS managed.
        String serverType = type.getAnnotationItem("ServerProperties", "ServerType");
        // The introspected server type counts as LCDS as well.
        return "LCDS".equals(serverType) || "LCDS-introspected".equals(serverType);
    }
    
    /**
     * 
     * @param type
     * @return whether the type is backed by a SAP annotation
     */
    public boolean isSAPBacked(StructuredType type)
    {
        boolean sapBacked = false;
        // Both destinationId and bapiName must be present in the SAP group. A missing group means
        // the type is not SAP backed.
        Map<String, String> sapGroup = 
            type.getAnnotationGroup("SAP");
        if (sapGroup != null)
        {
            sapBacked = sapGroup.containsKey("destinationId") && 
                    sapGroup.containsKey("bapiName");
        }
        return sapBacked;
    }
    
    public Collection<String> getPropertiesInSpecifier(Filter filter)
    {
        return propertySpecifiersMap.get(filter);
    }
    
    public Collection<String> getPropertiesInSpecifier(Function function)
    {
        // For implicit functions we grab the properties from the filter
        // instead, since the property specifier is recorded on the filter.
        Collection<String> properties = null;
        Filter filter = getBackingFilter(function);
        if (filter != null)
        {
            properties = propertySpecifiersMap.get(filter);
        }
        else 
        {
            properties = propertySpecifiersMap.get(function);
        }
        return properties;
    }
    
    /**
     * Returns a map of the data management annotations that apply to a particular
     * function, taken from the backing filter for implicit functions and from
     * the returned entity otherwise.
     * @param function
     * @return a map of the information or {@code null} if there is none.
     */
    public Map<String,String> getDataManagementInfo(Function function)
    {
        Map<String,String> dmsInfo;
        // Implicit functions read the "DMS" group of their backing filter. Explicit functions read
        // the group on the returned entity that is named after the function itself.
        if (getParentService(function).isImplicit())
        {
            Filter filter = getBackingFilter(function);
            dmsInfo = (filter != null) ? filter.getAnnotationGroup("DMS") : null;
        }
        else
        {
            Entity entity = getCorrespondingEntity(function);
            if (entity != null)
            {
                dmsInfo = entity.getAnnotationGroup(function.getName());
            }
            else
            {
                // The function does not return a managed entity, so
                // there is no dms information.
                dmsInfo = null;
            }
        }
        return dmsInfo;
    }
    
    /**
     * This is a helper method that retrieves an annotation from the backing
     * entity/filter related to a function.
     * @param function
     * @param annotation
     * @return the specified annotation value, trimmed, or null if empty
     */
    public String getDataManagementAnnotation(Function function, 
                                              String annotation)
    {
        return getAnnotationItem(getDataManagementInfo(function), 
                                 annotation);
    }
    
    /**
     * Sets a data management annotation on the backing filter or entity that
     * is tied to a particular function. 
     * @param function
     * @param annotationName
     * @param annotationValue
     */
    public void setDataManagementAnnotation(Function function,
                                           String annotationName, 
                                           String annotationValue)
    {
        // Implicit filters cannot carry annotations, so callers should pass the filter through
        // makeFilterExplicit first.
        if (getParentService(function).isImplicit())
        {
            Filter filter = getBackingFilter(function);
            if (filter.isImplicit())
            {
                throw new UnsupportedOperationException("Cannot set annotations on an implicit filter.");
            }
            filter.setAnnotationItem("DMS", annotationName, annotationValue);
        }
        else
        {
            Entity entity = getCorrespondingEntity(function);
            if (entity != null)
            {
                // For explicit functions the annotation goes into the entity group named after the
                // function, which is where getDataManagementInfo reads it.
                entity.setAnnotationItem(function.getName(), annotationName,
                        annotationValue);
            }
            else
            {
                // The function does not return a persistent entity.  Bail.
                throw new IllegalArgumentException("Function " + 
                                                   function.getName() +
                                                   " does not return a persistent entity");
            }
        }
    }
    
    /**
     * Given a filter that may or may not be implicit, this returns a filter
     * that is explicit.  If the filter is implicit this will create an
     * explicit filter and add it to the appropriate entity, otherwise it
     * will just return the original filter.
     * @param filter old filter
     * @return explicit version of filter
     */
    public Filter makeFilterExplicit(Filter filter)
    {
        Filter newFilter = filter;
        // A null filter or an explicit filter is returned unchanged. An implicit filter is rebuilt
        // as a criteria filter with the same location, name and criteria, and is then added to the
        // entity that visitFilter recorded for it.
        if ((filter != null) && filter.isImplicit())
        {
            // This cast assumes every implicit filter is a CriteriaFilter.
            CriteriaFilter implFilter = (CriteriaFilter)filter;
            newFilter = resolver.getDefinitionFactory().newCriteriaFilter(
                    implFilter.getLocation(), implFilter.getName(),
                    implFilter.getCriteriaExpression(), null);
            this.getParentEntity(implFilter).addChild((StructuredTypeChild)newFilter);
        }
        return newFilter;
    }
    
    /**
     * This is the nullsafe annotation getter that our method uses.  We really
     * don't care about what the annotation contains if its got whitespace
     * around it, so we trim for convenience.  It makes the checks for null
     * and empty strings agnostic to wether or not the string has whitespace.
     * 
     * @param group
     * @param name
     * @return annotation value
     */
    private String getAnnotationItem(Map<String, String> group, String name)
    {
        String string = null;
        if (group != null)
        {
            string = group.get(name);
            if (string != null)
            {
                // Whitespace-only values count as absent. For example, "  " gives null and " id "
                // gives "id".
                string = string.trim();
                string = string.length() > 0 ? string : null;
            }
        }
        return string;
    }
    
    /**
     * This is a helper method, used only to find the entity for the service method.
     * If we don't have one we return null.
     *
     * @param function
     * @return entity, which may be null
     */
    private Entity getCorrespondingEntity(Function function)
    {
        Type type = function.getSignature().getReturnType();
        // A function that returns a collection resolves to its element type. For example, a
        // function returning a collection of Person maps to Person. Non-persistent return types
        // give null.
        if (type.isCollectionType()) 
        {
            type = type.getLeafType();
        }
        return type.isPersistentEntity() ? (Entity)type : null;
    }
    
    public String getId()
    {
        return ID;
    }
	
	public boolean preProcess()
	{
	    // Per-run state is reset here. The identity maps compare keys by reference, so two
	    // distinct declarations that are equal are still tracked separately. The two caches set to
	    // null are rebuilt lazily on first request.
	    parentServicesMap =
	            new IdentityHashMap<Function, Service>();
	    parentEntitiesMap = new IdentityHashMap<Filter, Entity>();
	    propertySpecifiersMap =
	            new IdentityHashMap<Declaration, Collection<String>>();
	    allServicesCache = null;
	    implicitServicesCache = new HashMap<String, Service>();
	    annotatedServicesCache = new ArrayList<Service>();
	    unAnnotatedServicesCache = null;
	    visitedDefinitionNames = new HashSet<String>();
		return true;
	}

    public boolean visitService(Service service)
    {
        // Every visit follows the same pattern. It pushes an error count, and it reports success
        // only if no new errors were added before the matching pop.
        buildContext.pushErrorCount();
        verifyNoCaseInsensitiveNameCollisions(service);

        // visitFunction and validateASKeywordsInFunction depend on this being the service that
        // owns the functions visited next.
        currentService = service;
        
        // Validate that all of the keywords aren't set as services.  We don't
        // want service/function collisions.
        for (ASServiceWrapperGenerator.Keyword keyword : ASServiceWrapperGenerator.Keyword.values())
        {
            if (service.getFunction(keyword.toString()) != null)
            {
                buildContext.error("The ActionScript Service Wrapper Generator does not support services containing a function named \"{0}\".  Please modify the name of this function in service \"{1}\"",
                           keyword.toString(), service.getName());
            }
        }

        // Only explicit services with a ServiceType annotation are recorded as annotated here.
        // Implicit services are added in generateImplicitService.
        if (!service.isImplicit())
        {
            String type = service.getAnnotationItem("ActionScriptGeneration", "ServiceType");
            if (type != null)
            {
                if ("AbstractServiceExtension".equals(type) && service.getAnnotationItem(
                        "ActionScriptGeneration", "ServiceControl") == null)
                {
                    buildContext.error("\"ServiceControl\" annotation must be set when \"ServiceType\" is set to \"AbstractServiceExtension\"");
                }
                annotatedServicesCache.add(service);
            }
            
            Collection<String> annotGroups = getAnnotationGroups(service);
            for (String annotGroup : annotGroups)
            {
                GenerationUtils.validateAnnotations(annotGroup, service,
                        buildContext);
            }
            
            
            String additionalEntity = service.getAnnotationItem("JavaGeneration", "AdditionalEntities"); 
            // The value is a comma-separated list and each entry is trimmed. For example, "Person,
            // Order" checks "Person" and "Order". Each name must resolve to a persistent entity in
            // the model.
            if (additionalEntity != null && !additionalEntity.equals(""))
            {
                String[] additionalEntityList = additionalEntity.split(",");
                for (String entityName : additionalEntityList) {

                    // Trim string of leading and trailing white-space
                    entityName = entityName.trim();
                    
                    Entity e = resolver.getModel().getEntity(entityName);
                     
                    if (e == null)
                    {
                        buildContext.error(service.getLocation(),
                            "Service \"{0}\" references an entity \"{1}\", in the JavaGeneration.AdditionalEntities annotation, not found in model",
                            service.getName(), entityName);
                    }
                    else if (!e.isPersistentEntity()) 
                    {
                        buildContext.error(service.getLocation(),
                            "Service \"{0}\" references an entity \"{1}\", in JavaGeneration.AdditionalEntities annotation, is not a persistent entity",
                            service.getName(), entityName);
                    }
                }
            }
        }
        
        return buildContext.popErrorCount() == 0;
    }
	
	public boolean visitFunction(Function function)
	{
	    buildContext.pushErrorCount();

	    validateASKeywordsInFunction(function);
	    
	    // This must stay ahead of the property-specifier check below. getDataManagementInfo looks
	    // up this function's parent service, and that lookup only succeeds once the function has
	    // been recorded here.
	    parentServicesMap.put(function, currentService);
	    
        // Implicit functions skip these checks because their property specifier lives on the
        // backing filter and is recorded in visitFilter.
        if (!currentService.isImplicit())
        {
            Collection<String> annotGroups = getAnnotationGroups(function);
            for (String annotGroup : annotGroups)
            {
                GenerationUtils.validateAnnotations(annotGroup, function,
                        buildContext);
            }

            // check for propertySpecifiers
            
            String propSpecString = 
                getAnnotationItem(getDataManagementInfo(function), 
                        "propertySpecifier");
            if (propSpecString != null)
            {
                Entity entity = this.getCorrespondingEntity(function);
                Collection<String> propertyList = 
                    ASGenerationUtils.validatePropertySpecifier(entity, 
                                                                propSpecString,
                                                                buildContext);
                // Only a specifier that produced a property list is recorded, so lookups for an
                // unrecorded function return null.
                if (propertyList != null)
                {
                    propertySpecifiersMap.put(function, propertyList);
                }
            }
        }
	    
	    validateVarArgsSignature(function);
    
        return buildContext.popErrorCount() == 0;
	}
	
	public boolean visitModel(Model model)
	{
	    buildContext.pushErrorCount();
	    
        Collection<String> annotGroups = getAnnotationGroups(model);
        for (String annotGroup : annotGroups)
        {
            GenerationUtils.validateAnnotations(annotGroup, model,
                    buildContext);
        }

	    return buildContext.popErrorCount() == 0;
	}
	
	public boolean visitView(View view)
	{
	    return visitStructuredType(view);
	}

	public boolean visitEntity(Entity entity)
	{
	    boolean structuredTypeValid = visitStructuredType(entity);
	    // When the structured-type checks report errors, the DataManagement checks are skipped and
	    // the entity fails.
	    if (structuredTypeValid)
	    {
	        buildContext.pushErrorCount();     
	        // DataManagement annotations are checked only for entities that are not LCDS managed.
	        if (!isLCDSManaged(entity))
	        {
	            ASGenerationUtils.validateAnnotationValueUniqueness("DataManagement",
	                    entity, buildContext);
	            ASGenerationUtils.validateAnnotations("DataManagement", entity,
	                    buildContext);
	            // validate that all the fillFunc property groups include valid annotations
	            validateFillFuncAnnotations(entity);
	        }
	        return buildContext.popErrorCount() == 0;
	    }
	    else
	    {
	        return false;
	    }
	}
	
	public boolean visitStructuredType(StructuredType type)
	{
	    buildContext.pushErrorCount();
        verifyNoCaseInsensitiveNameCollisions(type);
        validateNoUnderscoreModelProp(type);
        validateNoFunctionRefsInSelector(type);
        
        Collection<String> annotGroups = getAnnotationGroups(type);
        for (String annotGroup : annotGroups)
        {
            GenerationUtils.validateAnnotations(annotGroup, type,
                    buildContext);
        }
        
        // we only generate implicit services and wrappers for types that are LCDS managed
        boolean lcdsManaged = isLCDSManaged(type);
        if (lcdsManaged)
        {
            // Any value for CustomDestinationFlag marks a custom destination. A custom destination
            // also requires a Destination and limits the implicit service to declared filters.
            boolean customDestination = type.getAnnotationItem("ServerProperties", "CustomDestinationFlag") != null;
            if (customDestination)
            {
                String destination = type.getAnnotationItem("ServerProperties", "Destination");
                if (destination == null)
                {
                    buildContext.error(type.getLocation(), "The ServerProperties.Destination annotation must be set for custom destinations.");
                }
            }
            generateImplicitService(type, customDestination);
        }
        
        validateASKeywordsInType(type);
        
        // Implicit filters are visited here with this type pushed as the scope, so that
        // visitFilter sees it as the ambient entity. Every push must be matched by the pop below.
        resolver.pushTypeScope(type);
        for (Filter filter : type.getFilters(Filter.Kind.IMPLICIT))
        {
            visitFilter(filter);
        }
        resolver.popScope();
        
        return buildContext.popErrorCount() == 0;
	}
	
	public boolean visitCriteriaFilter(CriteriaFilter filter)
	{
	    return visitFilter(filter);
	}
	
	public boolean visitPassthroughFilter(PassthroughFilter filter)
	{
	    return visitFilter(filter);
	}

	/**
	 * This method checks to make sure that we don't have any collisions between  
	 * entities and service names.  This is a stricter check than the core 
	 * compiler because the generator can potentially create classes.  Since the 
	 * filesystem is case-sensitive on some OSes, we need to make sure this doesnt 
	 * happen.
	 *  
	 * @param definition
	 */
	private void verifyNoCaseInsensitiveNameCollisions(Definition definition)
	{
	    // Definitions with service generation suppressed are neither checked nor recorded. Names
	    // are compared in lower case across services and structured types in the order they are
	    // visited. For example, an entity "Order" followed by a service "order" reports an error
	    // on the second one.
	    if (!Boolean.parseBoolean(definition.getAnnotationItem("ActionScriptGeneration", "SuppressServiceGeneration")))
	    {
	        String name = definition.getName().toLowerCase();
	        if (visitedDefinitionNames.contains(name))
	        {
	            buildContext.error(definition.getLocation(),
	                    "The ActionScript Generator does not support models where an entity " +
	                    "and service have case-insensitive identical names.  The model contains " +
	                    "a service and an entity called \"{0}\"", definition.getName());
	        }
	        visitedDefinitionNames.add(name);
	    }
	}
	
    protected boolean visitFilter(Filter filter)
    {
        buildContext.pushErrorCount();
        
        // The ambient entity is recorded as the filter's parent, and makeFilterExplicit later
        // attaches the explicit copy to it.
        Entity entity = this.getResolver().getAmbientEntity();
        parentEntitiesMap.put(filter, entity);
        
        String propSpecString = filter.getAnnotationItem("DMS", "propertySpecifier");
        if (propSpecString != null)
        {
            Collection<String> propertyList =                
                ASGenerationUtils.validatePropertySpecifier(entity, 
                                                            propSpecString,
                                                            buildContext);
            if (propertyList != null)
            {
                propertySpecifiersMap.put(filter, propertyList);
            }
        }
        
        // Filters fall through to the empty group list in getAnnotationGroups.
        Collection<String> annotGroups = getAnnotationGroups(filter);
        for (String annotGroup : annotGroups)
        {
            GenerationUtils.validateAnnotations(annotGroup, filter,
                    buildContext);
        }
        
        return buildContext.popErrorCount() == 0;        
    }
    
    public boolean visitMethod(Method method)
    {
        buildContext.pushErrorCount();
        
        validateVarArgsSignature(method);
        
        Collection<String> annotGroups = getAnnotationGroups(method);
        for (String annotGroup : annotGroups)
        {
            GenerationUtils.validateAnnotations(annotGroup, method,
                    buildContext);
        }
        
        return buildContext.popErrorCount() == 0;
    }
	
	/**
	 * 
	 * Validates the a derived property is not calling two or more asynchronous
	 * service functions.
	 * 
	 * @param derivedProperty
	 * @return status if derived property is OK
	 */
	public boolean visitDerivedProperty(DerivedProperty derivedProperty)
	{
		buildContext.pushErrorCount();
		// Check to make sure we have a derived property that depends on a service.
		if (derivedProperty.coreResolutionComplete() && 
		    derivedProperty.getServiceReferences(false, false).size() > 0) 
		{
			// Record the invocations that are asynchronous...
			Collection<Invocation> invocations =
			    derivedProperty.getServiceInvocations();
			int asyncCalls = 0;
			for (Invocation inv : invocations) 
			{
				// Only invocations whose target is a function reference can count as asynchronous.
				// Other targets still add to invocations.size(), so an asynchronous call mixed
				// with them is rejected.
				Term target = inv.getTarget();
				if (target instanceof FunctionReference) 
				{
					FunctionReference ref = (FunctionReference) target;
					if (ASGenerationUtils.doASyncReturn(ref.getService(), 
					                                    ref.getFunction())) 
					{
						asyncCalls++;
					}
				}
			}
			// An asynchronous call is only allowed if it is the one and only
			// invocation in the derived property.
			if (asyncCalls > 1 || (asyncCalls == 1 && asyncCalls != invocations.size())) 
			{
				buildContext.error(derivedProperty.getLocation(),
					"Unsupported asynchronous service function call in derived property \"{0}\". "
							+ "All functions must have the ''ActionScript function return type is Asynchronous'' "
							+ "property turned off or there must be only one service function called.", 
					derivedProperty.getName());
			}
		}
		return buildContext.popErrorCount() == 0;
	}  

	public boolean postProcess()
	{
	    boolean resolutionSuccess = true;
	    
	    // Resolve the implicit services generated during traversal.
        for (Service service : implicitServicesCache.values())
        {
            // The stages are chained with &&, so a failing stage skips the later stages for that
            // service. The &= keeps going with the remaining services but makes the overall result
            // false.
            resolutionSuccess &= service.buildStructure(resolver, buildContext)
                                 && service.parseTerms(resolver, buildContext)
                                 && service.typeTerms(resolver, buildContext)
                                 && service.checkGuards(resolver, buildContext)
                                 && service.acceptAnnotationValidator(this);
        }
        // This clears the visit context so that it does not carry over into a later run.
        currentService = null;
	    
		return resolutionSuccess;
	}	
	
    
    /**
     * 
     *  The code needs to check identifiers in the model, since they are used in the Generated classes.
     *  Details
     *  
     *     - Type name against ActionScript top level classes
     *     - Property names
     *     - Method names
     * 
     * @param sType
     */
    private void validateASKeywordsInType(StructuredType sType)
    {
        // Check type names against the ActionScript top level classes
        if (forbiddenTopLevelClassNames.contains(sType.getName()))
        {
            buildContext.error(sType.getLocation(), "ActionScript generation is not supported for entities "
                    + "whose names clash with this top level (no package) ActionScript classes.  Entity \"{0}\" clashes with an AS top level class.",
                    sType.getName());
        }
        
        // "Error" is in both the forbidden and the warning sets, so an entity with that name gets
        // an error and a warning.
        if (warningTopLevelClassNames.contains(sType.getName()))
        {
            buildContext.warn(sType.getLocation(), "Entity \"{0}\" clashes with an ActionScript top level (no package) class. "
                    + "You may encounter problems referencing the actual ActionScript class {0} from code in the same package.",
                    sType.getName());
        }
            
        
        for (Property property : sType.getProperties())
        {
            if (actionScriptKeywords.contains(property.getName()))
            {
                buildContext.error(property.getLocation(), "ActionScript generation is not supported for entities containing properties "
                        + "or methods that clash with ActionScript keywords.  Entity \"{0}\" contains illegal property \"{1}\".",
                        sType.getName(), property.getName());
            }
            
        }

        
        for (Method method : sType.getMethods())
        {
            if (actionScriptKeywords.contains(method.getName()))
            {
                buildContext.error(method.getLocation(), "ActionScript generation is not supported for entities containing properties "
                        + "or methods that clash with ActionScript keywords.  Entity \"{0}\" contains illegal method \"{1}\".",
                        sType.getName(), method.getName());
            }
             
        }
        
    }

    private void validateASKeywordsInFunction(Function function)
    {
        // Check function names against the ActionScript keywords
        if (actionScriptKeywords.contains(function.getName()))
        {
            buildContext.error(function.getLocation(), "ActionScript generation is not supported for services containing functions "
                    + "or function arguments that clash with ActionScript keywords.  Service \"{0}\" contains illegal function \"{1}\".",
                    currentService.getName(), function.getName());
        }
      
        // Grab the function signature and pull out all of the argument names.  Verify 
        // that none of these collide with known ActionScript keywords.  These are
        // simple Strings, so no recursive check is needed.
        if (!currentService.isImplicit())
        {
            for (String argName : function.getSignature().getParameterNames())
            {
                if (actionScriptKeywords.contains(argName))
                {
                    buildContext.error(function.getLocation(), "ActionScript generation is not supported for services containing functions "
                            + "or function arguments that clash with ActionScript keywords.  Service \"{0}\" contains function \"{1}\""
                            + " with illegal argument \"{2}\".", currentService.getName(), function.getName(), argName);
                }
            }
        }
    }
    
    /**
     * Validates that if we are dealing with a method or function that has variable
     * args, the final param type is a collection.
     * 
     * @param function
     */
    private void validateVarArgsSignature(Function function)
    {
        // Only "true" (ignoring case) turns on variable arguments. Default-fill filters get "args
        // : opaque[]" in generateImplicitService so that their last parameter is a collection.
        if (Boolean.parseBoolean(function.getAnnotationItem("FunctionSignature", "variableArguments"))) {
            FunctionType signature = function.getSignature();
            Type lastParam = signature.getParameterType(signature.getArity() - 1);
            if (lastParam == null || !lastParam.isCollectionType()) 
            {
                buildContext.error(function.getLocation(), 
                      "The last parameter of a function or method must be a collection in order "
                    + "to support variable length arguments.");
            }
        }
    }
    
    /**
     * The ValueObject generator chokes on properties or methods called "_model"
     * since that's a reserved word in the GenerateVO output.
     * 
     * @param type
     */
    private void validateNoUnderscoreModelProp(StructuredType type)
    {
        if (type.getChildByName("_model") != null)
        {
            buildContext.error("The name \"_model\" is a reserved word in Value Object Generation.  " +
            		    "Please modify this name in your entity or view definition.");
        }
    }
    
    /**
     * Generation of single-valued references to function calls in variant
     * selectors is not supported, so we flag an error at validation time if
     * one is encountered.
     *
     * @param type
     */
    private void validateNoFunctionRefsInSelector(StructuredType type)
    {
        for (Variant variant : type.getVariants()) 
        {
            if (variant.getSelectorServiceReferences(false, true).size() > 0) 
            {
                buildContext.error("ActionScript value object generation not supported for entities or views " +
                    "containing variants with references to function calls.  Variant with the following selector " +
                    "expression \"{0}\" contains at least one function reference", variant.getSelectorExpression());
            }
        }
    }

    private void validateFillFuncAnnotations(Entity entity)
    {
        String fillFuncs = entity.getAnnotationItem("DataManagement", "fillFunc");
        if (fillFuncs == null)
        {
            return;
        }
        // fillFunc is a comma-separated list of names, and each name may have its own annotation
        // group on the entity. For example, "byName, byDate" checks the groups "byName" and
        // "byDate". A name without a group is not checked.
        String[] fillFuncsArr = StringUtils.split(fillFuncs, ',');
        for (String fillFunc : fillFuncsArr)
        {
            Map<String, String> fillAnnotGroup = entity.getAnnotationGroup(fillFunc.trim());
            if (fillAnnotGroup != null)
            {
                // we found a fill group for this fill func
                // check that all the annotations in that group are known
                // when they aren't, we generate an error
                Set<String> validAnnots = ASGenerationUtils.getSetOfAllValidEntityAnnotations("fillFuncAnnotGroup");
                for (String fillAnnot : fillAnnotGroup.keySet())
                {
                    if (!validAnnots.contains(fillAnnot))
                    {
                         buildContext.error("Unknown annotation \"{0}\" included in the fill annotation group \"{1}\"",
                                            fillAnnot, fillFunc.trim());
                    }
                }
            }
        }
    }
    
    public Collection<Service> getAllServices()
    {
        throwIfModelUnresolved("getAllServices");
        // The explicit services come first, then the implicit ones. The list stays cached until
        // the next preProcess.
        if (allServicesCache == null)
        {
            allServicesCache = new ArrayList<Service>();
            allServicesCache.addAll(getExplicitServices());
            allServicesCache.addAll(getImplicitServices());
        }
        return allServicesCache;
    }

    public Collection<Service> getAnnotatedServices()
    {
        // The list is filled during traversal, so it is only complete once the model is resolved.
        throwIfModelUnresolved("getAnnotatedServices");
        return annotatedServicesCache;
    }

    public Collection<Service> getExplicitServices()
    {
        return resolver.getModel().getServices();
    }

    public Collection<Service> getImplicitServices()
    {
        throwIfModelUnresolved("getImplicitServices");
        return implicitServicesCache.values();
    }

    /**
     * Looks up a service by name, first among the model's services and then
     * among the implicit services.
     * 
     * @param serviceName
     * @return the service, or null if there is none with that name
     */
    public Service getService(String serviceName)
    {
        throwIfModelUnresolved("getService");
        // A model service takes precedence over an implicit service with the same name.
        Service service = resolver.getModel().getService(serviceName);
        if (service == null)
        {
            service = implicitServicesCache.get(serviceName);
        }
        return service;
    }

    public Collection<Service> getUnAnnotatedServices()
    {
        throwIfModelUnresolved("getUnAnnotatedServices");
        if (unAnnotatedServicesCache == null)
        {
            // The set difference is computed once and then cached until the next preProcess.
            unAnnotatedServicesCache = new ArrayList<Service>();
            unAnnotatedServicesCache.addAll(getAllServices());
            unAnnotatedServicesCache.removeAll(getAnnotatedServices());
        }
        return unAnnotatedServicesCache;
    }

    private void throwIfModelUnresolved(String attemptedCall)
    {
        if (!resolver.getModel().isResolved())
        {
            throw new IllegalStateException(attemptedCall + " cannot be completed before model is fully resolved.");
        }
    }

    /**
     * Builds the implicit service of an LCDS managed type: one function per
     * filter, plus create, update and delete functions for entities.  The
     * service is recorded as both an implicit and an annotated service.
     * 
     * @param type
     * @param customDestination whether only the declared filters are used
     */
    private void generateImplicitService(StructuredType type, boolean customDestination)
    {
        // A type with service generation suppressed gets no implicit service, and it is not added
        // to the annotated services either.
        if (Boolean.parseBoolean(type.getAnnotationItem("ActionScriptGeneration", "SuppressServiceGeneration")))
        {
            return;
        }
        // The service is named after the type. For example, "Person" gives "PersonService".
        ServiceImpl service = new ServiceImpl(null, type.getName() + "Service");
        service.setImplicit(true);
        service.setCorrespondingStructuredType(type);
        service.setAnnotationItem("ServiceTypeGroup", "ServiceBackendType", "LCDS");
        // A custom destination uses only declared filters. Otherwise all filters, including
        // implicit ones, become functions.
        Filter.Kind filterKind = customDestination ? Filter.Kind.DECLARED : Filter.Kind.ALL;
        if (type.getAnnotationItem("ActionScriptGeneration", "Package") != null)
        {
            service.setAnnotationItem("ActionScriptGeneration", "Package",
                    type.getAnnotationItem("ActionScriptGeneration", "Package"));
        }
        for (Filter filter : type.getFilters(filterKind))
        {
            FunctionType filterSignature = filter.getSignature();
            StringBuilder argExpr = new StringBuilder();
            boolean varArgs = false;
            // Default fills take a variable list of opaque arguments.
            if (TRUE.equals(filter.getAnnotationItem("ActionScriptGeneration", "DefaultFill")))
            {
                argExpr.append("args : opaque[]");
                varArgs = true;
            }
            else
            {
                // This builds the parameter list from the filter signature. For example,
                // parameters name and age give "name : String, age : int".
                for (int i = 0; i < filterSignature.getArity(); i++)
                {
                    if (i != 0)
                    {
                        argExpr.append(", ");
                    }
                    argExpr.append(filterSignature.getParameterName(i)).append(" : ")
                            .append(filterSignature.getParameterType(i).getExpression());
                }
            }
            // Each function is named after its filter, which is how getBackingFilter finds the
            // filter again.
            FunctionImpl function = FunctionImpl.newPrototype(new LocationImpl(""), filter.getName(),
                    argExpr.toString(), filter.getSignature().getReturnType().getExpression());
            function.setAnnotationItem("analyze group", "analyzed", TRUE);
            if (varArgs)
            {
                function.setAnnotationItem("FunctionSignature", "variableArguments", TRUE);
            }
            service.addFunction(function);
        }
        if (type.isEntity())
        {
            // For entity "Person" the argument is "person : Person", and the functions are
            // "createPerson", "updatePerson" and "deletePerson". If the lowercased name is a
            // keyword, the argument is named "item" instead.
            String argName = StringUtils.uncapitalize(type.getName());
            if (isActionScriptKeyword(argName))
            {
                argName = "item";
            }
            String itemArgExpr = argName + " : " + type.getName();
            
            String createName = CREATE_FUNCTION_NAME + type.getName();
            FunctionImpl createFunction = FunctionImpl.newPrototype(new LocationImpl(""), createName,
                    itemArgExpr, VOID_FUNCTION_RETURN_TYPE);
            service.addFunction(createFunction);
            
            String updateName = UPDATE_FUNCTION_NAME + type.getName();
            FunctionImpl updateFunction = FunctionImpl.newPrototype(new LocationImpl(""), updateName,
                    itemArgExpr, VOID_FUNCTION_RETURN_TYPE);
            service.addFunction(updateFunction);
            
            String deleteName = DELETE_FUNCTION_NAME + type.getName();
            FunctionImpl deleteFunction = FunctionImpl.newPrototype(new LocationImpl(""), deleteName,
                    itemArgExpr, VOID_FUNCTION_RETURN_TYPE);
            service.addFunction(deleteFunction);
        }
        implicitServicesCache.put(service.getName(), service);
        annotatedServicesCache.add(service);
    }
    
    /**
     * The list of properties that have special cases (i.e. reserved identifiers in AS).
     */
    private static Set<String> actionScriptKeywords;
    static
    {
        // This set is used for property, method, function and argument names, and for naming the
        // implicit entity argument. Matching is case-sensitive. It also contains names like
        // "toString" and "valueOf" that are checked the same way.
        actionScriptKeywords = new HashSet<String>();
        actionScriptKeywords.add("as");
        actionScriptKeywords.add("break");
        actionScriptKeywords.add("case");
        actionScriptKeywords.add("catch");
        actionScriptKeywords.add("class");
        actionScriptKeywords.add("const");
        actionScriptKeywords.add("continue");
        actionScriptKeywords.add("default");
        actionScriptKeywords.add("delete");
        actionScriptKeywords.add("do");
        actionScriptKeywords.add("else");
        actionScriptKeywords.add("extends");
        actionScriptKeywords.add("false");
        actionScriptKeywords.add("finally");
        actionScriptKeywords.add("for");
        actionScriptKeywords.add("function");
        actionScriptKeywords.add("if");
        actionScriptKeywords.add("implements");
        actionScriptKeywords.add("import");
        actionScriptKeywords.add("in");
        actionScriptKeywords.add("instanceof");
        actionScriptKeywords.add("interface");
        actionScriptKeywords.add("internal");
        actionScriptKeywords.add("is");
        actionScriptKeywords.add("native");
        actionScriptKeywords.add("new");
        actionScriptKeywords.add("null");
        actionScriptKeywords.add("package");
        actionScriptKeywords.add("private");
        actionScriptKeywords.add("protected");
        actionScriptKeywords.add("public");
        actionScriptKeywords.add("return");
        actionScriptKeywords.add("super");
        actionScriptKeywords.add("switch");
        actionScriptKeywords.add("this");
        actionScriptKeywords.add("throw");
        actionScriptKeywords.add("to");
        actionScriptKeywords.add("true");
        actionScriptKeywords.add("try");
        actionScriptKeywords.add("typeof");
        actionScriptKeywords.add("var");
        actionScriptKeywords.add("void");
        actionScriptKeywords.add("while");
        actionScriptKeywords.add("with");
        actionScriptKeywords.add("int");
        actionScriptKeywords.add("uint");
        actionScriptKeywords.add("toString");
        actionScriptKeywords.add("valueOf");
    }
    
    /**
     * The list of class names that are totally forbidden as they clash with
     * the classes generated by the AS Generator.
     */
    private static Set<String> forbiddenTopLevelClassNames;
    static
    {
        forbiddenTopLevelClassNames = new HashSet<String>();
        forbiddenTopLevelClassNames.add("Error");
    }
    
    /**
     * The list of class names that should give a warning but might work.
     * This is used for problems like the fact that two classes with the
     * same name in the same scope will not be able to reference each other.  
     */
    private static Set<String> warningTopLevelClassNames;
    static
    {
        warningTopLevelClassNames = new HashSet<String>();
        warningTopLevelClassNames.add("ArgumentError");
        warningTopLevelClassNames.add("arguments");
        warningTopLevelClassNames.add("Array");
        warningTopLevelClassNames.add("Boolean");
        warningTopLevelClassNames.add("Class");
        warningTopLevelClassNames.add("Date");
        warningTopLevelClassNames.add("DefinitionError");
        warningTopLevelClassNames.add("Error");
        warningTopLevelClassNames.add("EvalError");
        warningTopLevelClassNames.add("Function");
        warningTopLevelClassNames.add("Math");
        warningTopLevelClassNames.add("Namespace");
        warningTopLevelClassNames.add("Number");
        warningTopLevelClassNames.add("Object");
        warningTopLevelClassNames.add("QName");
        warningTopLevelClassNames.add("RangeError");
        warningTopLevelClassNames.add("ReferenceError");
        warningTopLevelClassNames.add("RegExp");
        warningTopLevelClassNames.add("SecurityError");
        warningTopLevelClassNames.add("String");
        warningTopLevelClassNames.add("SyntaxError");
        warningTopLevelClassNames.add("TypeError");
        warningTopLevelClassNames.add("URIError");
        warningTopLevelClassNames.add("VerifyError");
        warningTopLevelClassNames.add("XML");
        warningTopLevelClassNames.add("XMLList");
    }
    
    /**
     * The match is exact and case-sensitive.
     */
    public static boolean isActionScriptKeyword(String word)
    {
        return actionScriptKeywords.contains(word);
    }

    /**
     * Only the forbidden names count here, not the names that only produce a warning.
     */
    public static boolean isTopLevelClass(String word)
    {
        return forbiddenTopLevelClassNames.contains(word);
    }
    
    /**
     * These maps are keyed by identity and are filled during traversal. Lookups before the
     * matching visit return null.
     */
    private Map<Function, Service> parentServicesMap;
    
    private Map<Filter, Entity> parentEntitiesMap;
    /**
     * A map of property specifier results for both functions and filters.
     * Implicit functions are referenced as filters, while explicit functions
     * are referenced as functions.
     */
    private Map<Declaration, Collection<String>> propertySpecifiersMap;

    /**
     * A Collection of explicit services from the model plus all the
     * implicit services in our cache.
     */
    private Collection<Service> allServicesCache;

    /**
     * The implicit services generated for LCDS managed types during
     * validation, keyed by service name.
     */
    private Map<String, Service> implicitServicesCache;

    /**
     * This is just a cache of explicit services with the presense of the
     * ServiceType annotation OR implicit services.
     */
    private Collection<Service> annotatedServicesCache;

    /**
     * The cache of the set difference between {@code allServicesCache} and
     * {@code annotatedServicesCache}
     */
    private Collection<Service> unAnnotatedServicesCache;
    
    /**
     * This holds the lowercased names of every service and structured type visited so far in this
     * run.
     */
    private Set<String> visitedDefinitionNames;
    
    
    @Override
    public Collection<String> getAnnotationGroups(Annotations annotationObject)
    {
        // The first matching type wins, so an object that implements several of these interfaces
        // gets the group list of the earliest one. Anything unmatched gets an empty list.
        List<String> result;
        if (annotationObject instanceof Model)
        {
            result = getModelAnnotationGroups();
        }
        else if (annotationObject instanceof Entity)
        {
            result = getEntityAnnotationGroups();
        }
        else if (annotationObject instanceof View)
        {
            result = getViewAnnotationGroups();
        }
        else if (annotationObject instanceof Property)
        {
            result = getPropertyAnnotationGroups();
        }
        else if (annotationObject instanceof Service)
        {
            result = getServiceAnnotationGroups();
        }
        else if (annotationObject instanceof Function)
        {
            result = getFunctionAnnotationGroups();
        }             
        else if (annotationObject instanceof Parameter)
        {
            result = getParameterAnnotationGroups();
        }
        else if (annotationObject instanceof Style)
        {
            // Styles use the "ActionScriptValidator" group, not "ActionScriptGeneration".
            result = getStyleAnnotationGroups();
        }
        else
        {
            result = Collections.emptyList();
        }
        return result;
    }

    protected List<String> getModelAnnotationGroups()
    {
        List<String> result = new ArrayList<String>();
        result.add("ActionScriptGeneration");
        result.add("JavaGeneration");
        return result;
    }

    protected List<String> getEntityAnnotationGroups()
    {
        return getStructuredTypeAnnotationGroups();
    }

    protected List<String> getViewAnnotationGroups()
    {
        return getStructuredTypeAnnotationGroups();
    }

    protected List<String> getStructuredTypeAnnotationGroups()
    {
        List<String> result = new ArrayList<String>();
        
        result.add("ActionScriptGeneration");
        result.add("ServerProperties");
        result.add("JavaGeneration");
        return result;
    }

    protected List<String> getPropertyAnnotationGroups()
    {
        List<String> result = new ArrayList<String>();
        result.add("ActionScriptGeneration");
        return result;
    }

    protected List<String> getServiceAnnotationGroups()
    {
        List<String> result = new ArrayList<String>();
        result.add("ActionScriptGeneration");
        result.add("JavaGeneration");
        return result;
    }

    protected List<String> getFunctionAnnotationGroups()
    {
        List<String> result = new ArrayList<String>();
        result.add("ActionScriptGeneration");
        return result;
    }

    protected List<String> getParameterAnnotationGroups()
    {
        List<String> result = new ArrayList<String>();
        result.add("ActionScriptGeneration");
        return result;
    }

    protected List<String> getStyleAnnotationGroups()
    {
        List<String> result = new ArrayList<String>();
        result.add("ActionScriptValidator");
        return result;
    }

    @Override
    /**
     * Get the set of annotation item names in the specified group
     * @param annotationGroup The name of the annotation group
     * @return The set of annotation item names in the specified
     * group.  The set is of type List<String>.
     */
    @SuppressWarnings("nls")
    public Collection<String> getItemNames(Annotations annotationObject, String annotationGroup)
    {
        // This uses the same dispatch order as getAnnotationGroups. A group that the type does not
        // know gives an empty list.
        List<String> result;
        if (annotationObject instanceof Model)
        {
            result = getModelAnnotationItems(annotationGroup);
        }
        else if (annotationObject instanceof Entity)
        {
            result = getEntityAnnotationItems(annotationGroup);
        }
        else if (annotationObject instanceof View)
        {
            result = getViewAnnotationItems(annotationGroup);
        }
        else if (annotationObject instanceof Property)
        {
            result = getPropertyAnnotationItems(annotationGroup);
        }
        else if (annotationObject instanceof Service)
        {
            result = getServiceAnnotationItems(annotationGroup);
        }
        else if (annotationObject instanceof Function)
        {
            result = getFunctionAnnotationItems(annotationGroup);
        }             
        else if (annotationObject instanceof Parameter)
        {
            result = getParameterAnnotationItems(annotationGroup);
        }
        else if (annotationObject instanceof Style)
        {
            result = getStyleAnnotationItems(annotationGroup);
        }
        else
        {
            result = Collections.emptyList();
        }
        return result;
    }

    @SuppressWarnings("nls")
    protected List<String> getModelAnnotationItems(String annotationGroup)
    {
        List<String> result = new ArrayList<String>();
        if ("ActionScriptGeneration".equals(annotationGroup))
        {
            result.add("FullyQualifyReferences");
            result.add("InterfacePackage");
            result.add("ImplicitServicePackage");
            result.add("ServicePackage");
            result.add("EntityPackage"); 
            result.add("Package");
            result.add("MDFPackage");
            result.add("SuppressServiceGeneration");            
            result.add("SuppressTypeGeneration");            
            result.add("SuppressManifestGeneration");
        }
        else if ("JavaGeneration".equals(annotationGroup))
        {
            result.add("AssemblerPackage");
            result.add("GenerateAssembler");
            result.add("Package");
            result.add("GenerateServiceClasses");
            result.add("AdditionalEntities");
        }         
        return result;
    }

    @SuppressWarnings("nls")
    protected List<String> getEntityAnnotationItems(String annotationGroup)
    {
        return getStructuredTypeAnnotationItems(annotationGroup);
    }

    @SuppressWarnings("nls")
    protected List<String> getViewAnnotationItems(String annotationGroup)
    {
        return getStructuredTypeAnnotationItems(annotationGroup);
    }

    @SuppressWarnings("nls")
    protected List<String> getStructuredTypeAnnotationItems(String annotationGroup)
    {
        List<String> result = new ArrayList<String>();
        
        if ("ActionScriptGeneration".equals(annotationGroup))
        {
            result.add("DisplayColumn");
            result.add("Dynamic");
            result.add("InterfacePackage");
            result.add("ImplicitServicePackage");
            result.add("ServicePackage");
            result.add("EntityPackage");
            result.add("Package");
            result.add("MDFPackage");
            result.add("Superclass");
            result.add("UniqueDataStore");
            result.add("SuppressTypeGeneration");
        }
        else if ("ServerProperties".equals(annotationGroup))
        {
            result.add("ServerType");
            result.add("DeploymentHandler");
            result.add("Destination");
            result.add("RemoteClass");            
        }
        else if ("JavaGeneration".equals(annotationGroup))
        {
            result.add("AssemblerPackage");
            result.add("GenerateAssembler");
            result.add("Package");
        }
        return result;
    }

    @SuppressWarnings("nls")
    protected List<String> getPropertyAnnotationItems(String annotationGroup)
    {
        List<String> result = new ArrayList<String>();
        if ("ActionScriptGeneration".equals(annotationGroup))
        {
            result.add("DisableAutoReCalc");
        }
        return result;
    }

    @SuppressWarnings("nls")
    protected List<String> getServiceAnnotationItems(String annotationGroup)
    {
        List<String> result = new ArrayList<String>();
        if ("ActionScriptGeneration".equals(annotationGroup))
        {
            result.add("ChannelSet");
            result.add("InterfacePackage");
            result.add("Package");
            result.add("ServicePackage");
            result.add("remoteFunction");
            result.add("SuppressServiceGeneration");            
            result.add("ServiceType");
            result.add("Destination");
            result.add("WSDL");
            result.add("AsyncReturn");
        }
        else if ("JavaGeneration".equals(annotationGroup))
        {
            result.add("ServicePackage");
            result.add("Package");
            result.add("GenerateServiceClasses");

            result.add("AdditionalEntities");
        }
        return result;
    }
    
    @SuppressWarnings("nls")
    protected List<String> getFunctionAnnotationItems(String annotationGroup)
    {
        List<String> result = new ArrayList<String>();
        if ("ActionScriptGeneration".equals(annotationGroup))
        {
            result.add("remoteFunction");
            result.add("AsyncReturn");
        }
        return result;
    }
    
    @SuppressWarnings("nls")
    protected List<String> getParameterAnnotationItems(String annotationGroup)
    {
        List<String> result = new ArrayList<String>();
        if ("ActionScriptGeneration".equals(annotationGroup))
        {
            result.add("remoteParameter");
        }
        return result;
    }
    
    @SuppressWarnings("nls")
    protected List<String> getStyleAnnotationItems(String annotationGroup)
    {
        List<String> result = new ArrayList<String>();
        if ("ActionScriptValidator".equals(annotationGroup))
        {
            result.add("ValidatorClass");
        }
        return result;
    }

    

}
