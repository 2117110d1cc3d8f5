package fiber.gen.util;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Property;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.style.LocalizeableStyleMessage;
import fiber.core.api.style.Style;
import fiber.core.api.style.Validation;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.impl.type.base.OpaqueTypeImpl;
import fiber.gen.api.TermFormatter;
import fiber.gen.api.TypeHelper;
import fiber.gen.common.GenFunctionInformation;
import fiber.gen.common.GenServiceInfo;
import fiber.tools.annotations.ClientSideValidator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Shared helpers for service generation. They rewrite formatted signatures and parameter lists to
 * drop paging or update parameters, and they collect the data-management information per managing
 * service.
 */
public abstract class ServiceGenerationUtils extends GenerationUtils
{	
	protected TypeHelper typeHelper;
	
	public void setTypeHelper (TypeHelper typeHelper)
	{
	    this.typeHelper = typeHelper;
	}
	
	protected TypeHelper getTypeHelper()
	{
	    return this.typeHelper;
	}

    public String getServiceArgs (FunctionType function, boolean surroundByQuotes, String paramHandling)
    {
		// Only the exact text "Named" turns on object-style wrapping.
		boolean namedParamWrap = "Named".equals (paramHandling);
		StringBuffer commaSepServiceArgs = new StringBuffer ();
		if (namedParamWrap)
			commaSepServiceArgs.append ('{');
		// Example with parameters a and b: quoted and named gives {"a":"a","b":"b"}, quoted only
		// gives "a","b", and neither gives a,b. No parameters gives "" or {}.
		for (int i = 0; i < function.getParameterTypes().size(); i++)
		{
            if (i != 0)
                commaSepServiceArgs.append (',');
            if (namedParamWrap)
            	commaSepServiceArgs.append('"').append (function.getParameterName (i)).append ("\":");
			if (surroundByQuotes)
				commaSepServiceArgs.append('"');
            commaSepServiceArgs.append(function.getParameterName (i));
			if (surroundByQuotes)
				commaSepServiceArgs.append('"');
        }
		if (namedParamWrap)
			commaSepServiceArgs.append ('}');
        return commaSepServiceArgs.toString();
    }
    public String formatHttpOperationProperties (String propertyKey, String propertyValue)
    {
        // A null value becomes the literal text null. Any other value is wrapped in double quotes,
        // for example GET becomes "GET".
        if (propertyValue == null)
            return "null";

        // urlParamNames holds a comma-separated list and is formatted as an array.
        if ("urlParamNames".equals (propertyKey))
            return formatStringListAsArray (propertyValue, ", ");
        
        return "\"" + propertyValue + "\"";
    }

    public String removePagingParamsFromSignature(Function function, TypeHelper typeHelper, BuildContext buildContext, boolean positionalPaging)
    {
        if (positionalPaging)
            return removePositionalPagingParamsFromSignature(function, typeHelper, buildContext);
        return removeNamedPagingParamsFromSignature(function, typeHelper, buildContext);
    }
    
    private String removePositionalPagingParamsFromSignature(Function function, TypeHelper typeHelper, BuildContext buildContext)
    {
        FunctionType functionType = function.getSignature();
        String signature = typeHelper.format(functionType);
        // With fewer than two parameters, there is no pair to strip.
        if (functionType.getArity() < 2)
        {
            // Fewer than two arguments: there are no paging params to strip, so warn and leave the signature.
            buildContext.warn("Fill function \"{0}\" with paging enabled and positional paging parameters contains less than two arguments.  Signature not modified.", new Object[]{function.getName()});            
            return signature;
        }
        
        // The first positional paging parameter is the second-to-last one. The search text is
        // built as "name:Type" so it matches the formatted signature text.
        String firstPagingParam = functionType.getParameterName(functionType.getArity() - 2) +
            ":" + typeHelper.format(functionType.getParameterType(functionType.getArity() - 2));
                
        // Everything from the first paging parameter onward is cut, including the last paging
        // parameter, the closing ")" and any return-type text. The formatted signature must
        // contain the search text.
        signature = signature.substring(0, signature.indexOf(firstPagingParam));

        // we've stripped off the ")" and potentially the params. Left with the
        // comma
        if (functionType.getArity() > 2)
        {
            int lastCommaIndex = signature.lastIndexOf(',');
            signature = signature.substring(0, lastCommaIndex);
        }

        // now tack back ')'
        signature = signature + ")";

        return signature;
    }
    
    private String removeNamedPagingParamsFromSignature(Function function, TypeHelper typeHelper, BuildContext buildContext)
    {
        String signature = typeHelper.format(function.getSignature());

        // Determine the types of startIndex and numItems.
        // Remove their declerations from the signature.
        Type startIndexType = function.getSignature().getParameterType ("startIndex");
        Type numItemsType = function.getSignature().getParameterType ("numItems");
        
        // If either one is not found, generate a warning and abort.
        if (null == startIndexType)
        {
            buildContext.warn ("Fill function \"{0}\" with paging enabled does not contain a \"{1}\" parameter.  Signature not modified.", new Object[]{function.getName(), "startIndex"});
            return signature;
        }
        if (null == numItemsType)
        {
            buildContext.warn ("Fill function \"{0}\" with paging enabled does not contain a \"{1}\" parameter.  Signature not modified.", new Object[]{function.getName(), "numItems"});
            return signature;
        }
        String startIndexToRemove = "startIndex:" + typeHelper.format (startIndexType);
        String numItemsToRemove = "numItems:" + typeHelper.format (numItemsType);
        
        // It's necessary to remove ones with a following ", " first
        // so that it doesn't screw up the equivalent functionality for
        // the ones with a proceeding ", ".
        signature = signature.replace(startIndexToRemove + ", ", "");
        signature = signature.replace(", " + startIndexToRemove, "");
        signature = signature.replace(numItemsToRemove + ", ", "");
        signature = signature.replace(", " + numItemsToRemove, "");
        // There should be only 1 numitems/startindex param,
        // but it could be the only one.
        signature = signature.replace(numItemsToRemove, "");
        
        return signature;
    }    

    public String removeUpdateParamsFromSignature(String signature, String baseType)
    {
        String origItemString = "origItem:" + baseType;
        // Remove the param named "origItem" from the signature.
        // It's necessary to remove ones with a following ", " first
        // so that it doesn't screw up the equivalent functionality for
        // the ones with a proceeding ", ".
        signature = signature.replace(origItemString + ", ", "");
        signature = signature.replace(", " + origItemString, "");
        // Find changes:ArrayCollection param -- remove it from the signature.
        signature = signature.replace("changes:ArrayCollection, ", "");
        signature = signature.replace(", changes:ArrayCollection", "");
        
        return signature;
    }

    public String removePagingParamsFromParamList(String paramList, boolean positionalParams)
    {
        if (positionalParams)
        {
            // if there are only two commas in this list, then we want to leave the first argument,
            // remove the last two arguments and the begin/end comas
            int firstComma = paramList.indexOf(',');
            int lastComma = paramList.lastIndexOf(',');
            if (firstComma != -1)
            {
                // found at least one comma
                if (lastComma != firstComma)
                {
                    // more than one comma, chop off last param
                    paramList = paramList.substring(0, lastComma);
                    
                    // chop off your other param
                    lastComma = paramList.lastIndexOf(',');
                    paramList = paramList.substring(0, lastComma);
                }
                else
                {
                    // only one comma: both params are paging params, nothing is left
                    paramList = "";
                }
            }
        }
        else
        {
            // Named removal matches "," without spaces. Example: "startIndex,numItems" first
            // becomes "numItems", then the final replace leaves "".
            paramList = paramList.replace("startIndex,", "");
            paramList = paramList.replace(",startIndex", "");
            paramList = paramList.replace("numItems,", "");
            paramList = paramList.replace(",numItems", "");
            paramList = paramList.replace("numItems", "");
        }
        
        return paramList;
    }
    
    public String removeUpdateParamsFromParamList(String paramList)
    {
        // Each name is removed together with one adjacent comma. For example,
        // "origItem,changes,id" gives "id" and "id,origItem,changes" gives "id".
        paramList = paramList.replace("origItem,", "");
        paramList = paramList.replace(",origItem", "");
        paramList = paramList.replace("changes,", "");
        paramList = paramList.replace(",changes", "");
        return paramList;
    }
    
    /**
     * Return true if the specified paramToCheck is present in commaSepParamList.
     */
    public boolean isParameterNameInParamList(String paramToCheck, String commaSepParamList)
    {
        if (commaSepParamList != null)
        {
            // Entries must equal the name exactly. Nothing is trimmed, so "a, b" does not contain
            // "b". A null list gives false.
            String[] paramList = commaSepParamList.split(",");
            for (String s : paramList)
            {
                if (s.equals(paramToCheck))
                    return true;
            }
        }
        return false;
    }

    /**
     * Subclasses can override this method to define validation of a function 
     * elaborated with annotations in the "DataManagement" group.
     *  
     * If validation fails, headers should be added to the buildContext to describe the
     * failure and the method should return false. 
     *  
     * @param dataEntity Entity containing the annotation with a managed function specifier
     * @param managedFunction Function managed by the specified entity
     * @param functionAnnotationName Annotation identifying the relationship between the entity
     *        and the specified function. For instance, \@get(f)
     * @param funcinfo A stateful object holding information about the specified function and its 
     *        relationship to the containing entity (for instance, are paging params enabled?)
     * @param buildContext A context providing access to logging and model-validation methods
     *        that can be used to record errors
     * @param managingService Service managing the entity
     *        
     * @return TRUE if the function is valid, false otherwise.
     * 
     */
    protected boolean validateManagedFunctionAnnots (Entity dataEntity, Function managedFunction, String functionAnnotationName,
                                                     GenFunctionInformation funcinfo, BuildContext buildContext, Service managingService)
    {
        // Default accepts every managed function, so only subclasses can reject one.
        return true;
    }

    /**
     * Method to validate a property specifier such as the one supported by the 
     * propertySpecifier annotation. The method validates the specifier against
     * a set of properties for the given entity.
     * 
     * @param dataEntity Entity being validated
     * @param propertySpecifier Value of the specifier. Multiple properties can be separated by commas.
     * @param buildContext A context providing access to logging and model-validation methods
     *        that can be used to record errors
     * @return A collection of property names if all properties are valid, null otherwise
     */
    public static Collection<String> validatePropertySpecifier (Entity dataEntity, String propertySpecifier, BuildContext buildContext)
    {
        // Whitespace around commas is absorbed, so " a , b " gives ["a", "b"]. The first unknown
        // name reports one error and returns null. The returned list is a fixed-size view of the
        // split array.
        String[] specProps = propertySpecifier.trim().split("\\s*,\\s*");
        for (int i = 0; i < specProps.length; i++)
        {
            String propName = specProps[i];
            if (dataEntity.getDataProperty (propName) == null)
            {
                buildContext.error("Illegal property specifier \"{0}\".  Entity \"{1}\" does not contain a \"{2}\" data property.", 
                                   new Object[]{propertySpecifier, dataEntity.getName(), propName});
                return null;
            }
        }
        return Arrays.asList (specProps);
    }

    public Map<String,GenServiceInfo> buildManagingServiceInfo (Model model, BuildContext buildContext)
    {
        HashMap<String,GenServiceInfo> managedMap = new HashMap<String,GenServiceInfo> ();

        // iterate over all the entities, determining which entities are managed and by what functions.
        for (Entity dataEntity : model.getEntities())
        {
            // Entities without a DataManagement group are not managed and are skipped before any
            // validation.
            Map<String,String> group = dataEntity.getAnnotationGroup  ("DataManagement");
            if (group == null)
            {
                continue;
            }
            // All elements in this group are valid data management annotations (e.g. no misspelled names)
            validateAnnotations ("DataManagement", dataEntity, buildContext);

            // If there is no managing service annotation, ignore this entity
            String managingServiceName = dataEntity.getAnnotationItem ("DataManagement","managingService");
            if (managingServiceName == null)
                continue;

            // Entities whose managing service is missing, or which are not persistent, are
            // reported and left out of the result.
            Service managingService = model.getService(managingServiceName);
            // verify the service exists
            if (!validateDeclarationExists(managingService, buildContext, "Managing service \"{0}\" for entity \"{1}\" not found in model", managingServiceName, dataEntity.getName()))
                continue;
            // verify that the entity is persistent
            if (!validateEntityIsPersistent(dataEntity, buildContext, "Entity \"{0}\" is not persistent.  Managed entities must be persistent", dataEntity.getName()))
                continue;
            
            // Chec if an entry exists for the managingService.
            // If not, create a new one and set the managed entities to include the data entity.
            // Otherwise, add the data entity to the managed entites of the existing entry.
            GenServiceInfo currentInfo = managedMap.get (managingServiceName);
            if (null == currentInfo)
            {
                currentInfo = new GenServiceInfo ();
                managedMap.put (managingServiceName, currentInfo);
            }
            // The entity is registered under its managing service before any of its function
            // annotations are checked. An entity whose functions all fail validation still appears
            // in the result with no functions.
            currentInfo.getManagedEntities().add (dataEntity);
            
            List<String> foundNamesOfDuplicateValues = validateAnnotationValueUniqueness("DataManagement", dataEntity, buildContext);
            List<String> foundDuplicateValues = getDuplicateAnnotationValues("DataManagement", dataEntity);
            
            // Walk over the "DataManagement" annotations, ignoring the "managingService" annotation.
            for (Map.Entry<String, String> entry : group.entrySet())
            {
                String annotName = entry.getKey();
                String annotValue = entry.getValue();

                if ("managingService".equals (annotName))
                    continue;
                
                // An annotation whose value duplicates another annotation's value is skipped. The
                // only exception is "get", which is always processed.
                if (foundNamesOfDuplicateValues.contains(annotName) && !"get".equals(annotName) && foundDuplicateValues.contains(annotValue))
                    continue;
                
                // Process "fillFunc" and "findItem" annotations here; "dataManager" and
                // "dataServiceAdapter" annotations are skipped below.
                if ("fillFunc".equals(annotName) || "findItem".equals(annotName))
                {
                    // Process "fillFunc" and "findItem" annotations. Since we can treat them very similarly,
                    // we'll do it with the same code using small set of variables.
                    String thisFuncName;
                    String thisFuncType;
                    if ("fillFunc".equals(annotName))
                    {
                        thisFuncName = "fill";
                        thisFuncType = "fillFunc";
                    }
                    else
                    {
                        thisFuncName = "findItem";
                        thisFuncType = "findItem";
                    }
                    
                    String entryValue = entry.getValue();
                    // These annotations can be a list, separated by commas.
                    // Remove any parameter specifiers. Sometimes the filFunc
                    // annotation begins with a function signature. We only need
                    // the text preceding the "(".
                    entryValue = entryValue.replaceAll("\\([A-Za-z0-9,]*\\)", "");
                    // Splitting on commas with surrounding whitespace absorbed gives one function
                    // name per entry, with no padding.
                    String [] fillFuncs = entryValue.trim().split("\\s*,\\s*");
                    for(int i = 0; i < fillFuncs.length; i++)
                    {
                        String funcName = fillFuncs[i];
                        
                        // We should check to see if it's been specified that this function will manage this entity.
                        Function function = managingService.getFunction (funcName);
                        // verify the function exists
                        if (!validateDeclarationExists(function, buildContext, "\"{0}\" annotation specified for function \"{1}\" that does not exist for managing service \"{2}\" of entity \"{3}\"", thisFuncName, funcName, managingService.getName(), dataEntity.getName()))
                            continue;
                        
                        // GenFunctionInformation is a class that helps us link some additional
                        // Information to a function for the purposes of easily processing 
                        // the function in templates.                       
                        GenFunctionInformation funcinfo = new GenFunctionInformation ();
                        funcinfo.setFunction (function);
                        funcinfo.setEntity (dataEntity.getName());
                        funcinfo.setFunctionType (thisFuncType);
                        funcinfo.setAnnotValue (funcName);
                        StringBuilder parameters = new StringBuilder();
                        for (int j = 0; j < function.getSignature().getParameterTypes().size(); j++)
                        {
                            String parameterName = function.getSignature().getParameterName (j);
                            if (j != 0)
                                parameters.append (",");
                            parameters.append (parameterName);
                        }
                        // The parameter names are joined with "," and no spaces, which is the form
                        // the param-list removal methods match against.
                        funcinfo.setParameters (parameters.toString());
                        
                        // Extra settings for a function live in an entity annotation group named
                        // after that function.
                        Map<String,String> additionalFillFuncAnnots = dataEntity.getAnnotationGroup (funcName);
                        if (null != additionalFillFuncAnnots)
                        {
                            String propertySpecifier = additionalFillFuncAnnots.get ("propertySpecifier");
                            if (propertySpecifier != null)
                            {
                                if (validatePropertySpecifier (dataEntity, propertySpecifier, buildContext) != null)
                                    funcinfo.setPropertySpecifier (propertySpecifier);
                            }
                            if (thisFuncName.equals ("fill"))
                            {
                                // Boolean.valueOf yields false for null or any text other than
                                // "true" (ignoring case), so both paging flags default to off.
                                funcinfo.setPagingEnabled (Boolean.valueOf (additionalFillFuncAnnots.get ("pagingEnabled")));
                                funcinfo.setPositionalPagingParams (Boolean.valueOf (additionalFillFuncAnnots.get ("positionalPagingParameters")));                        
                                String countFunctionName = additionalFillFuncAnnots.get ("countOperation");
                                if (countFunctionName != null)
                                {
                                    // The count operation must exist.
                                    Function countFunction = managingService.getFunction(countFunctionName);
                                    // verify the function exists
                                    if (!validateDeclarationExists(countFunction, buildContext, "\"{0}\" annotation specified for function \"{1}\" that does not exist for managing service \"{2}\" of entity \"{3}\"", "count", countFunctionName, managingService.getName(), dataEntity.getName()))
                                        continue;

                                    boolean countAndFillArgsMatch = true;
                                    
                                    // If paging is enabled, the fill function has 2 additional
                                    // paging parameters that the count function does not have
                                    int pagingArityOffset = (funcinfo.isPagingEnabled() ? 2 : 0);
                                    
                                    // When paging is enabled, the fill function carries two extra
                                    // paging parameters, so the count function must have two
                                    // fewer. For example, a fill with 3 parameters needs a count
                                    // with 1. Without paging, both arities must be equal.
                                    if (countFunction.getSignature().getArity() != (function.getSignature().getArity() - pagingArityOffset))
                                    {
                                        countAndFillArgsMatch = false;
                                        buildContext.error ("Argument types for the count function \"{0}\" specified for fill function \"{1}\" of managing service \"{2}\" of entity \"{3}\" must match that of the fill function.", new Object[]{countFunctionName, funcName, managingService.getName(), dataEntity.getName()});
                                    }

                                    int removedPageParamOffset = 0;
                                    for( int j = 0; countAndFillArgsMatch && j < function.getSignature().getArity(); j++)
                                    {
                                        String fillParamName = function.getSignature().getParameterName(j);
                                        
                                        if (funcinfo.isPagingEnabled())
                                        {
                                            if (funcinfo.isPositionalPagingParams())
                                            {
                                                // With positional paging, the last two parameters
                                                // are the paging pair: arity - j < 3 holds exactly
                                                // for j = arity-2 and j = arity-1. For arity 4 that
                                                // means j = 2 and 3 are skipped. The offset is left
                                                // unchanged here.
                                                if((function.getSignature().getArity() - j) < 3)
                                                {
                                                    // Skip the last two positional paging params without
                                                    // changing the offset so the match up within the for loop works.
                                                    continue;
                                                }
                                               
                                            }
                                            // Named
                                            else if (fillParamName.equals ("startIndex") || 
                                                fillParamName.equals ("numItems"))
                                            {
                                                // Named paging parameters can sit anywhere in the
                                                // fill signature, so each one skipped raises the
                                                // offset by one.
                                                removedPageParamOffset++;
                                                continue;
                                            }
                                        }

                                        Type fillParamType = function.getSignature().getParameterType(j);
                                        Type countParamType = countFunction.getSignature().getParameterType(j - removedPageParamOffset);
                                        // If the types do not match and neither of them is "Opaque",
                                        // this is an error -- they count function's argument types must match
                                        // those of the fill function.
                                        if (!OpaqueTypeImpl.getInstance().equals(fillParamType) &&
                                            !OpaqueTypeImpl.getInstance().equals(countParamType) &&
                                            !fillParamType.equals(countParamType) )
                                        {
                                            countAndFillArgsMatch = false;
                                            buildContext.error ("Argument types for the count function \"{0}\" specified for fill function \"{1}\" of managing service \"{2}\" of entity \"{3}\" must match that of the fill function.", new Object[]{countFunctionName, funcName, managingService.getName(), dataEntity.getName()});
                                            // Reports only the first mismatching parameter for
                                            // this fill/count pair.
                                            break;
                                        }
                                    }
                                    
                                    // The count operation is attached only when both the arity
                                    // check and the per-parameter type check pass. Either failure
                                    // has already reported an error.
                                    if (countAndFillArgsMatch)
                                        funcinfo.setCountOperation(countFunctionName);
                                }

                    			funcinfo.setAddItemToCollectionOperation(additionalFillFuncAnnots.get ("addItemToCollectionOperation"));
                    			funcinfo.setRemoveItemFromCollectionOperation (additionalFillFuncAnnots.get("removeItemFromCollectionOperation"));
                    			if(additionalFillFuncAnnots.get ("pageSize") != null)
                    			{
                    				// A non-numeric pageSize makes Integer.valueOf throw
                    				// NumberFormatException out of this method.
                    				funcinfo.setPageSize (Integer.valueOf(additionalFillFuncAnnots.get ("pageSize")));
                    			}
                            }
                        }
                        // Finally, specify the function information for this function and for this entity.
                        Map<String,GenFunctionInformation> currentFuncMap = currentInfo.getFunctionInfoMap();
                        if (null == currentFuncMap)
                        {
                            currentFuncMap = new HashMap<String,GenFunctionInformation> ();
                            currentInfo.setFunctionInfoMap (currentFuncMap);
                        }
                        // The map is per managing service and keyed by function name. If a second
                        // entity of the same service names the same function, the later entity's
                        // funcinfo replaces the earlier one.
                        currentFuncMap.put (funcName, funcinfo);
                    }
                }
                // Process the remaining annotations ("get", "create", "update", "delete", "count", ...),
                // skipping "dataManager" and "dataServiceAdapter". These are all simpler. They come in
                // simple key-value pairs, not tricky lists like "fillFunc" and "findItem". They can also
                // be processed by the same code.
                else if (!"dataManager".equals(annotName) && !"dataServiceAdapter".equals(annotName))
                {
                    String funcName;
                    
                    // Remove any parameters if they're specified
                    if(annotValue.contains("("))
                        funcName = annotValue.substring(0, annotValue.indexOf('('));
                    else
                        funcName = annotValue;
                    
                    Function function = managingService.getFunction (funcName);
                    // Prep a GenFunctionInformation object with the data we already have.
                    // This object helps us processthe functions in a common way in templates.
                    GenFunctionInformation funcinfo = new GenFunctionInformation ();
                    funcinfo.setAnnotValue (annotValue);
                    // verify the function exists
                    if (!validateDeclarationExists(function, buildContext, "\"{0}\" annotation specified for function \"{1}\" that does not exist for managing service \"{2}\" of entity \"{3}\"", annotName, funcName, managingService.getName(), dataEntity.getName()))
                        continue;
                    // The subclass hook runs before the function is attached. A false result drops
                    // the annotation, and the hook is expected to have reported why.
                    if (!validateManagedFunctionAnnots (dataEntity, function, annotName, funcinfo, buildContext, managingService))
                        continue;
                    // Only specify a function for this funcinfo object if it belongs
                    // with this entity and service, is available, and validated.
                    funcinfo.setFunction (function);
                    funcinfo.setEntity (dataEntity.getName());
                    funcinfo.setFunctionType (annotName);
                    // Finally, specify the function information for this function in
                    // this entity, this managing service.
                    Map<String,GenFunctionInformation> currentFuncMap = currentInfo.getFunctionInfoMap();
                    // Another null check: The function map might not exist yet.
                    if (null == currentFuncMap)
                    {
                        currentFuncMap = new HashMap<String,GenFunctionInformation> ();
                        currentInfo.setFunctionInfoMap (currentFuncMap);
                    }
                    // Same keying as for fill/findItem: one entry per function name per service,
                    // and the last one written wins.
                    currentFuncMap.put (funcName, funcinfo);
                }
            }
        }
        
        return managedMap;
    }

    public Collection<String> getAllResourceBundles(StructuredType dataType, TermFormatter formatter)
    {
    	// The resource bundles are taken from the property styles.
    	HashSet<String> allBundles = new HashSet<String>();
    	// A null type yields an empty set. The set removes bundles named by several messages or
    	// validations.
    	if (dataType != null)
    	{
    		for (Property property : dataType.getProperties())
    		{
    			// check for style bundles
    			Style style = property.getStyle();
    			if(style != null)
    			{
    				for (LocalizeableStyleMessage message : style.getMessageAspects().values())
    					if (message.getBundle() != null)
    						allBundles.add(message.getBundle());
    				
    				for (Validation validation : style.getValidations())
    					if (validation.getBundle() != null)
    						allBundles.add(validation.getBundle());
    			}
    		}
    	}
    	return allBundles;
    }

    public static Map<StructuredType, Collection<Property>> getAllToOneAssociatedEntities(StructuredType dataType)
    {
    	HashMap<StructuredType, Collection<Property>> allEntities = new HashMap<StructuredType, Collection<Property>>();
    	
    	for (Property property : dataType.getAssociationProperties())
    	{
    		if (property.getType().isEntity())
    		{
    			// Groups to-one association properties by the entity they point to. Each entity's
    			// list keeps the order of the association properties.
    			if (!allEntities.containsKey(property.getType()))
    				allEntities.put((Entity)property.getType(), new ArrayList<Property>());
    			
    			allEntities.get(property.getType()).add(property);
    		}
    	}
    	
    	return allEntities;
    }
    
    public String getRemoteClassTag(Model model, StructuredType dataType)
    {
    	String remoteClassStr = null;

    	// Check for ServerProperties::RemoteClass annotation first
		String remoteClassAnnot = dataType.getAnnotationItem("ServerProperties", "RemoteClass");
		// Precedence: an explicit RemoteClass annotation, then a package-qualified class for LCDS
		// or SAP types, then ">" plus the type name. The result is null only when
		// IncludeRemoteClass has the value "nonempty".
		if (remoteClassAnnot != null)
		{
			// use the annotation value as is
			remoteClassStr = remoteClassAnnot;
		}
    	else if (serverTypeIsLCDS(dataType) || hasSapAnnotationGroup(dataType))
    	{
    		// no client type mapping for SAP or data services,
    		// hard wire the server-side class
    		String javaPackage = getJavaPackageName(model, dataType);
    		remoteClassStr = javaPackage + "." + dataType.getName();
    	}
    	else
    	{
    		// otherwise map to the type name unless the remote class is excluded
    		if (includeRemoteClass (dataType))
    		{
    			remoteClassStr = ">" + dataType.getName();
    		}
    	}

        return remoteClassStr;
    }

    private boolean includeRemoteClass (StructuredType dataType)
    {
        String value = dataType.getAnnotationItem ("ServerProperties", "IncludeRemoteClass");
        // Any value other than exactly "nonempty", including no annotation at all, keeps the
        // remote class.
        return !"nonempty".equals (value);
    }
    
    private String getJavaPackageName(Model model, StructuredType type)
    {
        // Package lookup falls back from the type annotation, to the model annotation, to the
        // model name.
        String packageName = type.getAnnotationItem("JavaGeneration", "Package");
        if (packageName == null)
        	packageName = model.getAnnotationItem("JavaGeneration", "Package");
        if (packageName == null)
        	packageName = model.getName();
        return packageName;
    }

	public String getArgumentName(String orig)
	{
		if (ClientSideValidator.isActionScriptKeyword(orig))
			return "item"; // keywords can't be used as argument names
		return orig;
	}

    public List<String> getUniqueEntityReturnTypesForFunctions(Service service)
    {
        List<String> functionsWithUniqueReturnTypes = new ArrayList<String>();
        
        Collection<Function> functions = service.getFunctions();
        for (Function function : functions)
       {
            FunctionType signature = function.getSignature();
            // Functions without a signature add nothing.
            if( signature == null)
                continue;

            Type returnType = signature.getReturnType();
            Entity etv;
            if(returnType.isEntity())
            {
                etv = (Entity) returnType;
                // Holds entity names, each listed once in first-seen order, whether the entity is
                // returned directly or as a collection element.
                if(!functionsWithUniqueReturnTypes.contains(etv.getName()))
                    functionsWithUniqueReturnTypes.add(etv.getName());
            }
            else if (returnType.isCollectionType() && ((CollectionType)returnType).getElementType().isEntity()) 
            {
                etv = (Entity) ((CollectionType)returnType).getElementType();
                if(!functionsWithUniqueReturnTypes.contains(etv.getName()))
                    functionsWithUniqueReturnTypes.add(etv.getName());
            }
       }
        return functionsWithUniqueReturnTypes;
    }
    
    public static String getServiceType (Service service)
    {
    	String serviceType = service.getAnnotationItem ("ActionScriptGeneration", "ServiceType");
    	// A managed remoting service is always reported as "ManagedRemoting", whatever its
    	// annotation says. With no annotation, the type is "Custom", so the result is never null.
    	if (isManagedRemotingService(service))
    	{
    		serviceType = "ManagedRemoting";
    	}
    	if (serviceType == null)
    	{
    		serviceType = "Custom";
    	}
    	return serviceType;
    }
    
    public static boolean hasStandardRPCServiceType (Service service)
    {
    	String serviceType = getServiceType(service);
    	return "RemoteObject".equals(serviceType) || "WebService".equals(serviceType) || "HTTPMultiService".equals(serviceType) 
    			|| "AbstractServiceExtension".equals(serviceType) || isManagedRemotingService (service);
    }
    
    public boolean isServerBasedService (Service service)
    {
    	return isManagedRemotingService(service) || "RemoteObject".equals (getServiceType(service));
    }

    public static String getParameterizedURL(Object isAIR, Object baseServerURL, String serviceURL)
    {
    	String result = serviceURL;
    	
    	// Any object whose text is "true", ignoring case, counts as AIR. Null counts as not AIR.
    	boolean isAir = ((isAIR != null) ? Boolean.parseBoolean(isAIR.toString()) : false);
    	String baseServer = ((baseServerURL == null) ? null : baseServerURL.toString());
    	
    	// Parameterized URL is not used in AIR
    	if (!isAir && (baseServer != null))
    	{
			try 
			{
		    	URL urlBase = new URL (baseServer);
		    	URL urlTest = new URL (serviceURL);
		    	// getPort() is -1 when a URL has no explicit port, so both URLs must agree on
		    	// having a port and on its value.
		    	boolean doToken = urlTest.getHost().equalsIgnoreCase(urlBase.getHost()) && (urlTest.getPort() == urlBase.getPort());
		    	// Treat "localhost" and "127.0.0.1" as the same host
		    	if (!doToken) {
		    		String otherLocalHost = null;
		    		if (urlBase.getHost().equalsIgnoreCase("localhost")) {
		    			otherLocalHost = "127.0.0.1";
		    		} else if (urlBase.getHost().equals("127.0.0.1")) {
		    			otherLocalHost = "localhost";
		    		}
		    		
		    		if (otherLocalHost != null) {
		    	    	doToken = urlTest.getHost().equalsIgnoreCase(otherLocalHost) && (urlTest.getPort() == urlBase.getPort());
		    		}
		    	}
		    	
		    	if (doToken)
				{
					String replaceString = urlTest.getProtocol() + "://{server.name}:{server.port}";
					String startString = urlTest.getProtocol() + "://" + urlTest.getHost();
					String portString = ":" + urlTest.getPort();
					result = urlTest.toExternalForm();
					
					// discard port if it is not present in the URL AND matches the default for the protocol
					if (!result.startsWith(startString + portString) && ((urlTest.getProtocol().equals("http") && (urlTest.getDefaultPort() == 80)) || (urlTest.getProtocol().equals("https") && (urlTest.getDefaultPort() == 443))))
						portString = "";

					result = urlTest.toExternalForm().replace(startString + portString, replaceString);
				}
			} 
			catch (Exception e) 
			{
				// assume URL is not valid
				result = serviceURL;
			}
    	}
    	return result;
    }
}
