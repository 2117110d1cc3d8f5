/*
 * Builds Java source fragments for generated service classes, mostly Managed Remoting annotations
 * and method bodies, from annotation items read off Model, Service and Function objects. The
 * service-level lookups (destination id, scope, channels, security constraint) feed
 * generateManagedRemotingClassAnnotation, while the function-level lookups feed the method
 * annotation and the body generators. The instance generators register every import their output
 * needs with the inherited getTypeHelper() as a side effect, so one helper gathers imports across
 * several calls. The static lookups need no instance and read only annotation items and the
 * package map.
 */
package fiber.gen.java.utils;

import fiber.core.api.Definition;
import fiber.core.api.Model;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.service.Function;
import fiber.core.api.service.Parameter;
import fiber.core.api.service.Service;
import fiber.core.api.type.MethodType;
import fiber.core.api.type.Type;
import fiber.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JavaServiceGenerationUtils extends JavaGenerationUtils {

        /**
         * Package prefix joined to an annotation's simple name to form its import, e.g. "Fill"
         * becomes flex.data.annotations.Fill.
         */
        private static final String MANAGEDREMOTING_ANNOTATIONS = "flex.data.annotations.";
        /**
         * Platform line separator, so the generated code uses the host's line endings.
         */
        private static final String NEWLINE = System.getProperty("line.separator");
        /**
         * Appended to entity names to build class literals, e.g. "Order" becomes "Order.class".
         */
        private static final String CLASS_EXT = ".class";

    /*
    *
    *
    * Service related utility methods
    */

    public static String getServiceDestinationId(Model model, Service service) {
        // A missing or empty Destination item falls back to "<model>.<service>", e.g. model Shop
        // and service Orders give "Shop.Orders". The result is therefore never null.
        String destinationId = service.getAnnotationItem("ActionScriptGeneration", "Destination");
        if ((destinationId == null) || (destinationId.equals(""))) {
            destinationId = model.getName() + '.' + service.getName();
        }
        return destinationId;
    }

    public static String getServiceScope(Model model, Service service) {
        // Falls back to "session" when StringUtils.isEmpty reports the DestinationInfo scope item
        // as empty, so callers always get a scope.
        String scope = service.getAnnotationItem("DestinationInfo", "scope");
        if (!StringUtils.isEmpty(scope)) {
            return scope;
        }
        return "session";
    }

    public String getServiceSecurityConstraint(Service service) {
        // Returns the raw item, which is null when absent; callers use null to skip the
        // securityConstraint attribute.
        return service.getAnnotationItem("DestinationInfo", "security-constraint-ref");
    }

    public String getServiceChannels(Service service) {
        String channels = service.getAnnotationItem("DestinationInfo", "channels");

        // Empty values are turned into null, so callers need only one null check to decide whether
        // to emit channels.
        if (!StringUtils.isEmpty(channels)) {
            return channels;
        }
        return null;
    }

    public static String getManagedRemotingOperationString(Service service, Function function) {
        // An explicit OperationType item is returned as it is, even when it is empty. Only when
        // the item is absent does the service type decide: Managed Remoting services get
        // "RemotingInclude" and all others get "".
        String operationStr = function.getAnnotationItem("ManagedRemoting", "OperationType");
        if (operationStr == null) {
            if (isManagedRemotingService(service)) {
                operationStr = "RemotingInclude";
            }
            else {
                operationStr = "";
            }
        }
        return operationStr;
    }

    public static Boolean insertPaging(Function function) {
        // Only the presence of PageSize counts; its value is ignored here.
        if (function.getAnnotationItem("ManagedRemoting", "PageSize") != null) {
            return true;
        }
        return false;
    }


    public String generateFunctionParamsToPassToSuper(Function function) {
        // Keeps the declared parameter order so the call passes the arguments through in place,
        // e.g. parameters a and b give "(a, b)".
        List<String> parameterNames = new ArrayList<String>();

        for (Parameter parameter : function.getParameters()) {
            parameterNames.add(parameter.getName());
        }

        String paramsAsString = "()";
        if (parameterNames.size() > 0) {
            paramsAsString = "(" + StringUtils.join(parameterNames.iterator(), ", ") + ")";
        }

        return paramsAsString;
    }

    /**
     * Returns "" when the function has neither a ManagedRemoting group nor a security constraint.
     * If the group exists but getManagedRemotingOperation returns null, the result is also "", and
     * any security constraint is not emitted. Attribute names are built with uncapitalize, so the
     * item key PageSize becomes the attribute pageSize.
     */
    public String generateManagedRemotingMethodAnnotation(Function function) {
        String annotation = "";

        Map<String, String> managedRemotingDefinition = function.getAnnotationGroup("ManagedRemoting");
        if (managedRemotingDefinition != null) {
            String operation = getManagedRemotingOperation(function);
            if (operation != null) {
                List<String> annotationProperties = new ArrayList<String>();

                if (operation.equals("Fill")) {
                    if (managedRemotingDefinition.get("PageSize") != null) {
                        annotationProperties.add(StringUtils.uncapitalize("PageSize") + "=" + managedRemotingDefinition.get("PageSize"));
                    }
                    // The else-if means Properties is emitted only when AutoRefresh is not
                    // "DoNotRefresh".
                    if (managedRemotingDefinition.get("AutoRefresh") != null
                            && managedRemotingDefinition.get("AutoRefresh").equals("DoNotRefresh")) {
                        annotationProperties.add(StringUtils.uncapitalize("AutoRefresh") + "=false");
                    }

                    else if (managedRemotingDefinition.get("Properties") != null) {
                        String value = managedRemotingDefinition.get("Properties");
                        // Each comma-separated property becomes a quoted array element, e.g. "a,b"
                        // gives properties={"a","b"}.
                        String[] fillProperties = StringUtils.split(value, ",");

                        List<String> quotedProps = new ArrayList<String>();
                        for (String propertyName : fillProperties) {
                            quotedProps.add("\"" + propertyName + "\"");
                        }

                        value = StringUtils.join(quotedProps, ",");

                        annotationProperties.add(StringUtils.uncapitalize("Properties") + "={" + value + "}");
                    }
                }
                else if (operation.equals("FillAssociation")) {
                    if (managedRemotingDefinition.get("PageSize") != null) {
                        annotationProperties.add(StringUtils.uncapitalize("PageSize") + "=" + managedRemotingDefinition.get("PageSize"));
                    }
                    if (managedRemotingDefinition.get("ParentManagedEntity") != null) {
                        // Produces a class literal, e.g. ParentManagedEntity Order gives
                        // parentManagedEntity=Order.class.
                        annotationProperties.add(StringUtils.uncapitalize("ParentManagedEntity") + "=" + managedRemotingDefinition.get("ParentManagedEntity") + CLASS_EXT);
                    }
                    if (managedRemotingDefinition.get("IdMapping") != null) {
                        String[] ids = StringUtils.split(managedRemotingDefinition.get("IdMapping"), ",");

                        List<String> quotedIds = new ArrayList<String>();
                        for (String id : ids) {
                            quotedIds.add("\"" + id + "\"");
                        }

                        // Ids become a string array, e.g. IdMapping "id1,id2" gives
                        // idMapping={"id1","id2"}.
                        String idMappingArray = "{" + StringUtils.join(quotedIds, ",") + "}";

                        annotationProperties.add(StringUtils.uncapitalize("IdMapping") + "=" + idMappingArray);
                    }

                    if (managedRemotingDefinition.get("PropertyName") != null) {
                        annotationProperties.add(StringUtils.uncapitalize("PropertyName") + "=\"" + managedRemotingDefinition.get("PropertyName") + "\"");
                    }
                }
                else if (operation.equals("Delete")) {
                    if (managedRemotingDefinition.get("IdMapping") != null) {
                        String[] ids = StringUtils.split(managedRemotingDefinition.get("IdMapping"), ",");

                        List<String> quotedIds = new ArrayList<String>();
                        for (String id : ids) {
                            quotedIds.add("\"" + id + "\"");
                        }

                        String idMappingArray = "{" + StringUtils.join(quotedIds, ",") + "}";

                        annotationProperties.add(StringUtils.uncapitalize("IdMapping") + "=" + idMappingArray);
                    }

                    if (managedRemotingDefinition.get("ManagedEntity") != null) {
                        annotationProperties.add(StringUtils.uncapitalize("ManagedEntity") + "=" + managedRemotingDefinition.get("ManagedEntity") + CLASS_EXT);
                    }

                }
                else if (operation.equals("Get")) {
                    if (managedRemotingDefinition.get("IdMapping") != null) {
                        String[] ids = StringUtils.split(managedRemotingDefinition.get("IdMapping"), ",");

                        List<String> quotedIds = new ArrayList<String>();
                        for (String id : ids) {
                            quotedIds.add("\"" + id + "\"");
                        }

                        String idMappingArray = "{" + StringUtils.join(quotedIds, ",") + "}";

                        annotationProperties.add(StringUtils.uncapitalize("IdMapping") + "=" + idMappingArray);

                    }

                }


                // Assemble into a string
                StringBuilder sb = new StringBuilder("@").append(operation);

                if (annotationProperties.size() > 0) {
                    sb.append('(').append(StringUtils.join(annotationProperties.iterator(), ", ")).append(')');
                }

                // The function-level security constraint is placed on its own line below the
                // operation annotation, e.g. @SecurityConstraint("admins").
                if (function.getAnnotationItem("DestinationInfo", "security-constraint-ref") != null) {

                    sb.append(NEWLINE);
                    sb.append('@').append("SecurityConstraint").append("(\"").append(function.getAnnotationItem("DestinationInfo", "security-constraint-ref")).append("\")");
                    getTypeHelper().addImport(MANAGEDREMOTING_ANNOTATIONS + "SecurityConstraint", false);
                }

                annotation = sb.toString();

                // The operation name also serves as the annotation's simple class name for the
                // import.
                getTypeHelper().addImport(MANAGEDREMOTING_ANNOTATIONS + operation, false);

                // FindItem gets these extra imports even though no attributes are built for it
                // above.
                if (operation.equals("Fill") || operation.equals("Get") || operation.equals("FindItem") || operation.equals("FillAssociation")) {
                    getTypeHelper().addImport("flex.data.ManagedRemotingContextImpl", false);
                    getTypeHelper().addImport("java.util.ArrayList", false);
                }
            }

        }
        else{
            // Without a ManagedRemoting group, the only possible output is a standalone
            // @SecurityConstraint.
            if (function.getAnnotationItem("DestinationInfo", "security-constraint-ref") != null) {
                StringBuilder sb = new StringBuilder().append('@').append("SecurityConstraint");
                sb.append("(\"").append(function.getAnnotationItem("DestinationInfo", "security-constraint-ref")).append("\")");
                getTypeHelper().addImport(MANAGEDREMOTING_ANNOTATIONS + "SecurityConstraint", false);

                annotation = sb.toString();
            }  
        }

        return annotation;
    }


   public String generateManagedRemotingClassAnnotation(Model model, Service service, Map<String, String> packageMap) {

        List<String> annotationProperties = new ArrayList<String>();

        // getServiceDestinationId and getServiceScope never return null, so destinationId and
        // scope are always emitted.
        if (getServiceDestinationId(model, service) != null) {
            annotationProperties.add("destinationId = \"" + getServiceDestinationId(model, service) + "\"");
        }

        if (getServiceScope(model, service) != null) {
            annotationProperties.add("scope = \"" + getServiceScope(model, service) + "\"");
        }

        if (getServiceChannels(service) != null) {
            annotationProperties.add("channels = \"" + getServiceChannels(service) + "\"");
        }

        if (getServiceSecurityConstraint(service) != null) {
            annotationProperties.add("securityConstraint = \"" + getServiceSecurityConstraint(service) + "\"");
        }

        Set<Entity> entities = getReferencedEntitiesForService(model, service, true);

        // The service package is resolved through packageMap, falling back to the model name, so
        // entities are compared against the same default.
        String servicePackage = getPackageName(model, service, packageMap);

        if (entities.size() > 0) {
            List<String> managedEntities = new ArrayList<String>();

            for(Entity entity : entities)
            {

            	String className = entity.getName() + CLASS_EXT;
                // The indexOf check removes duplicates, since an associated entity may also be
                // referenced directly or be reached from several entities.
                if(managedEntities.indexOf(className) == -1){
                  managedEntities.add(className);
                }

               String testPackage = getPackageName(model, entity, packageMap);
               // Entities in the service's own package need no import.
               if( !servicePackage.equals( testPackage) )
               {
                 getTypeHelper().addImport( testPackage + '.' + entity.getName(), true);
               }
               Collection<Entity> associatedEntities = entity.getAssociatedEntities(true, true);
               for(Entity associatedEntity : associatedEntities){
            	   className = associatedEntity.getName() + CLASS_EXT;
                   if(managedEntities.indexOf(className) == -1){
                     managedEntities.add(className);
                   }

                  testPackage = getPackageName(model, associatedEntity, packageMap);
                  if(!servicePackage.equals(testPackage) )
                  {
                    getTypeHelper().addImport( testPackage + '.' + associatedEntity.getName(), true);
                  }	  
               }
        }
                        
             
            
            // Sorting by natural String order makes the output independent of set iteration order.
            // Uppercase sorts before lowercase, e.g. "B.class" comes before "a.class".
            Collections.sort(managedEntities);

            StringBuilder managedEntitiessb = new StringBuilder();
            managedEntitiessb.append("managedEntities = {").append(StringUtils.join(managedEntities.iterator(), ", ")).append('}');
            annotationProperties.add(managedEntitiessb.toString());

        }

        StringBuilder sb = new StringBuilder("@ManagedRemoteService");

        if (annotationProperties.size() > 0) {
            sb.append('(').append(StringUtils.join(annotationProperties.iterator(), ", ")).append(')');
        }

        getTypeHelper().addImport( "flex.data.annotations.ManagedRemoteService", false);
        return sb.toString();
    }

    /**
     * Looks up the definition's simple name in packageMap and falls back to the model name. E.g.
     * with map {Order: "com.shop"} and model Shop, Order maps to com.shop and an unmapped Customer
     * maps to Shop.
     */
    protected static String getPackageName(Model model, Definition def, Map<String, String> packageMap) {
        String result = packageMap.get(def.getName());
        if( result == null)
        {
          result = model.getName();
        }
        return result;
    }

    /**
     * Returns "" both for a null function and for a missing or empty Filter item.
     */
    public static String getFilterForFunction(Function function) {
        if (function != null) {
            String filterName = function.getAnnotationItem("ManagedRemoting", "Filter");
            if (filterName != null && filterName.length() > 0) {
                return filterName;
            }
        }

        return "";
    }

    /**
     * Returns "" when the return type matches no entity. Otherwise it emits statements that create
     * a raw List named argListVarName, add the filter name to it, build a map from filter
     * parameter names to function parameters, and add that map to the list. Every statement ends
     * with a newline plus indent.
     */
    public String generateFilterFillBody(Function function, String argListVarName, String indent) {
        String body = "";

        // For this function, determine its filter.

        // This method generates code that uses the argument list, specified every time a filter
        // is used.
        Entity entity = matchTypeToEntity(function.getSignature().getReturnType());
        if (entity != null) {
            String filterName = getFilterForFunction(function);
            Filter filter = entity.getFilter(filterName);

            MethodType signature = filter.getSignature();
            List<Type> filterParamTypes = signature.getParameterTypes();

            List<Parameter> functionParams = function.getParameters();
            List<String> filterParamNames = signature.getParameterNames();

            // for each filter parameter name, we obtain the type
            // for each parameter in the original function signature, figure out if its type matching any in the filter
            // if so enter in map.
            HashMap<String, Parameter> nameParameterMap = new HashMap<String, Parameter>();
            for (String filterParamName : filterParamNames) {
                // indexOf finds the position of the matching filter parameter type; a repeated
                // name would resolve to its first position.
                Type filterParamType = filterParamTypes.get(filterParamNames.indexOf(filterParamName));

                for (Parameter functionParam : functionParams) {
                    if (functionParam.getType().isCollectionType()) {
                        continue;
                    }

                    // Each filter parameter takes the first non-collection function parameter of
                    // equal type that is not yet used. E.g. filter (String a, String b) against
                    // function (String x, String y) maps a to x and b to y.
                    if (functionParam.getType().equals(filterParamType) && !nameParameterMap.containsValue(functionParam)) {
                        nameParameterMap.put(filterParamName, functionParam);
                        break;
                    }
                }
            }

            // generate java code to populate two lists...
            //
            // 1.) the list of filter names (just the one we are using)
            // 2.) the list of filter name-value parameter pairs
            //
            // Name of the list of parameter pairs is hard coded to be "nameParameterMap"

            StringBuilder sb = new StringBuilder();

            getTypeHelper().addImport("java.util.List", false);
            getTypeHelper().addImport("java.util.ArrayList", false);
            sb.append("List " + argListVarName + " = new ArrayList();");
            sb.append(NEWLINE + indent);

            sb.append(argListVarName + ".add(\"" + filterName + "\");");
            sb.append(NEWLINE + indent);

            getTypeHelper().addImport("java.util.Map", false);
            getTypeHelper().addImport("java.util.HashMap", false);
            // The generated map variable is always named nameParameterMap, so argListVarName must
            // use a different name.
            sb.append("Map<String, Object> nameParameterMap = new HashMap<String, Object>();");
            sb.append(NEWLINE + indent);

            if (function.getParameters().size() > 0) {
                // The put statements follow HashMap key order, not the filter signature order.
                for (String filterParam : nameParameterMap.keySet()) {
                    Parameter functionParam = nameParameterMap.get(filterParam);

                    sb.append("nameParameterMap.put(\"" + filterParam + "\"," + functionParam.getName() + ");");
                    sb.append(NEWLINE + indent);
                }
            }

            sb.append(argListVarName + ".add(nameParameterMap);");
            sb.append(NEWLINE + indent);

            body = sb.toString();
        }

        return body;
    }

    // Given a service method marked for Managed Remoting, produces the statements which
    // add the mapping between id names and the method parameters.
    public String generateManagedRemotingIdToParamMap(Model model, Function function, String idMapVarName, String indent) {

        String body = "";

        // Examine each argument and figure out if and how it is related to the ids for the entity.
        Entity entity = null;

        // For FillAssociation the ids belong to the parent entity, looked up by name. For any
        // other operation they belong to the returned entity, and a non-entity return type yields
        // "".
        if ("FillAssociation".equals(function.getAnnotationItem("ManagedRemoting", "OperationType"))) {
        	entity = model.getEntity(function.getAnnotationItem("ManagedRemoting", "ParentManagedEntity"));	
        } else {
            if (function.getSignature().getReturnType().isEntity()) {
                entity = (Entity) function.getSignature().getReturnType();
            }
        }


        if (entity != null) {
            // Only statements are emitted, so the surrounding generated code must declare the map
            // named idMapVarName.
            getTypeHelper().addImport("java.util.HashMap", false);
            List<String> mapEntries = new ArrayList<String>();

            // The ids are passed in consecutive order: the ids (from the IdMapping annotation, or else the
            // id properties of the entity) are matched by position against the ordered list of method
            // parameters, and the parameter type must be compatible with the id type.
            if (function.getAnnotationItem("ManagedRemoting", "IdMapping") != null) {
                // E.g. IdMapping "orderId, lineNo" with parameters (long a, int b) gives
                // put("orderId", a) and put("lineNo", b), assuming both are id properties whose
                // types coerce.
                String[] ids = StringUtils.split(function.getAnnotationItem("ManagedRemoting", "IdMapping"), ",");
                int index = 0;
                for (String idName : ids) {
                    // Trimming lets "a, b" match the id property named b.
                    idName = idName.trim();
                    Parameter paramForId = getParameterForNamedIdentifier(idName, index, function, entity);

                    if (paramForId != null) {
                        mapEntries.add(idMapVarName + ".put(\"" + idName + "\", " + paramForId.getName() + ");");
                    }
                    // The index advances even when an id is skipped, so later ids stay aligned
                    // with their parameter positions.
                    index++;
                }
            }
            else { // go over the properties...
                Collection<IdProperty> idProperties = entity.getIdProperties();

                int index = 0;
                for (IdProperty idProperty : idProperties) {

                    Parameter paramForId = getParameterForNamedIdentifier(idProperty.getName(), index, function, entity);

                    if (paramForId != null) {
                        mapEntries.add(idMapVarName + ".put(\"" + idProperty.getName() + "\", " + paramForId.getName() + ");");
                    }
                    index++;
                }
            }
            // Entries are joined without a trailing separator, unlike the filter fill body.
            body = StringUtils.join(mapEntries, NEWLINE + indent);
        }
        return body;
    }
  
  /**
   * Finds the id property by exact name and returns the parameter at the same position if the id
   * type can coerce to it. Returns null when the name is not an id property, the index is past the
   * last parameter, or the types are incompatible.
   */
  private Parameter getParameterForNamedIdentifier(String idName, int index, Function function, Entity entity) {
    IdProperty idProperty = null;
    for(IdProperty idProp : entity.getIdProperties())
    {
        if( idProp.getName().equals( idName) )
        {
          idProperty = idProp; 
          break;
        }    
    }

    Parameter paramForId = null;
    if (idProperty != null) {
        // Check the ordered list,
        List<Parameter> parameters = function.getParameters();
        if (index < parameters.size()) {
            // Found the parameter.
            Parameter parameter = parameters.get(index);
            if (idProperty.getType().canCoerceTo(parameter.getType())) {
                paramForId = parameter;
            }
        }
    }

    return paramForId; 
  }

    // Given a fill-association method marked for Managed Remoting, produces an expression with the
    // arguments for the parent entity, its id map and the property name.
    public String generateManagedRemotingFillAssociationParams(Function function, String idMapVariableName) {
        // Signature is fixed for the methods.
        // (Class parentManagedEntity, Map parentIdsMap, String propertyName)

        String body = function.getAnnotationItem("ManagedRemoting", "ParentManagedEntity") + ".class, ";
        body = body + idMapVariableName + ", ";
        body = body + "\"" + function.getAnnotationItem("ManagedRemoting", "PropertyName") + "\"";

        return body;
    }


    // Generate the body for a Service update function marked for Managed Remoting.
    //  (1) If one or more parameters are Entity types, method generated by MR will update
    //      for us and thus this method should return the empty string
    //  (2) If no parameters are Entity types, then we will use the Entities tagged for MR


    // updateItem(Object newItem, Object previousItem, List changedProperties)
    //
    // newItem - current entity instance (aka passed as parameter to a real update)
    // previousItem - the entity instance with the values before the update (default for this is a clone of the newItem).
    // changedProperties - a list of the properties that have changed (id properties excluded)
    public String generateManagedRemotingEmptyUpdateBody(Model model, Service service, Function function, String indent) {
         // Returns "" when any parameter is an entity or a collection whose leaf type is an
         // entity. Otherwise it returns an example update snippet in which every statement line is
         // prefixed with "//", so the snippet stays commented out in the generated body.
         String emptyBody = "";

        // If an Entity is present in the method parameters, no body is generated here
        boolean foundEntitiesInParams = false;

        List<Type> paramTypes = function.getSignature().getParameterTypes();
        for (Type paramType : paramTypes) {
            if (paramType.isEntity() || (paramType.isCollectionType() && paramType.getLeafType().isEntity())) {
                foundEntitiesInParams = true;
                break;
            }
        }

        if (!foundEntitiesInParams) {
            // List of entities that we are managing that are persistent
            Set<Entity> entities = getReferencedEntitiesForService(model, service, false);

            // If NONE of the entities that ARE persistent entities were explicitly
            // referenced in the same service as tagged for MR, retry search and consider all tagged for MR
            if (entities.size() == 0) {
                // replicate search but for all persistent entities
                entities = getReferencedEntitiesForService(model, service, true);
            }

            if (entities.size() > 0) {


                StringBuilder sb = new StringBuilder();
                sb.append("// Use the convenience method on the MRContext to notify all listening clients of the change");
                sb.append(NEWLINE).append("//").append(indent);
                sb.append("ManagedRemotingContext context = ManagedRemotingContextImpl.getCurrent();");
                sb.append(NEWLINE).append("//").append(indent);
                sb.append("List<String> changedPropertyNames = new ArrayList<String>();");
                sb.append(NEWLINE).append("//").append(indent);
                // The sample uses whichever entity the set yields first, and that entity's first
                // data property. The entity must have at least one data property, or next() throws
                // NoSuchElementException.
                Entity sampleEntity = entities.iterator().next();
                DataProperty prop = sampleEntity.getDataProperties().iterator().next();
                sb.append("changedPropertyNames.add(\""+prop.getName()+"\");");
                sb.append(NEWLINE).append("//").append(indent);
                // The whole name is lowercased, e.g. OrderLine gives orderline, not orderLine.
                String entityVariableName = sampleEntity.getName().toLowerCase();
                sb.append(sampleEntity.getName() +" "+entityVariableName+" = null;");
                sb.append(NEWLINE).append("//").append(indent);
                sb.append("Object previous"+entityVariableName+" = "+entityVariableName+".clone()");
                sb.append(NEWLINE).append("//").append(indent);
                sb.append("context.updateItem("+entityVariableName+", previous"+entityVariableName+", changedPropertyNames);");
                emptyBody = sb.toString();

                getTypeHelper().addImport("flex.data.ManagedRemotingContext", false);
                getTypeHelper().addImport("flex.data.ManagedRemotingContextImpl", false);
                getTypeHelper().addImport("java.util.ArrayList", false);
            }
            else {
                // Reached only when neither search finds an entity.
                emptyBody = "// This ManagedRemoting service is not managing any entities. Update operation is a no-op";
            }
        }

        return emptyBody;
    }


    // Returns the entity names listed in the JavaGeneration.AdditionalEntities annotation of the service
    public static List<String> getSelectedAdditionalEntities(Model model, Service service ) {
		 // Returns null when the annotation is absent, otherwise the trimmed comma-separated
		 // names, e.g. "A, B" gives [A, B]. An empty item yields a single empty name, because
		 // String.split returns [""] for "".
		 String additionalEntitiesString = service
					.getAnnotationItem("JavaGeneration", "AdditionalEntities");
		
		if(additionalEntitiesString != null){
			List<String> arrayList = new ArrayList<String>();
			String[] additionalEntities = additionalEntitiesString.split(",");
			for(String entityName : additionalEntities){
				arrayList.add(entityName.trim());
			}
			return arrayList;
		}
		return null;
    }

    // Returns the persistent entities not referenced by the service and not already selected
    public static List<String> getAvailableEntities(Model model, Service service, List<String> selectedEntities) {
    	// Lists each persistent entity that the service does not already reference, identified by
    	// getExpression().
    	List<String> availableEntities = new ArrayList<String>();  
    	Collection<Entity> allEntities = model.getEntities();
    	Set<Entity> referencedEntities = getReferencedEntitiesForService(model, service, true);
		for(Entity entity : allEntities){
			if((entity.isPersistentEntity()) && (!referencedEntities.contains(entity)))
				availableEntities.add(entity.getExpression());
		}
		
		// removeAll compares strings, so selected names are removed only when they equal an
		// entity's expression text; a null list skips the removal.
		if(selectedEntities != null)
			availableEntities.removeAll(selectedEntities);
		
		return availableEntities;
	}
    
}
