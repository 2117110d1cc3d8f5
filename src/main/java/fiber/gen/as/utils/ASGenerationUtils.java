/*
 * Checks the annotations on an entity's managed create, delete, update and get functions, and
 * supplies helper decisions for ActionScript code generation. validateManagedFunctionAnnots takes
 * the argument list from the parentheses of the annotation value and passes it to one private
 * validator for each annotation kind. Each validator compares that list with the function's arity,
 * its parameter types and the entity's identity properties, reports the first problem through the
 * BuildContext and returns false. The other methods decide whether a property needs validity
 * checks, pick wrapper, service and operation types by registering imports with the inherited type
 * helper, and resolve the AsyncReturn setting. One shared instance is available through
 * getInstance.
 */
package fiber.gen.as.utils;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.type.Type;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASPackageNameResolver;
import fiber.gen.as.ASTypeHelper;
import fiber.gen.as.ActionScriptPackageNameResolver;
import fiber.gen.common.GenFunctionInformation;
import fiber.gen.util.ServiceGenerationUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ASGenerationUtils extends ServiceGenerationUtils {

    /**
     * Shared instance returned by getInstance; it is created eagerly when the class loads.
     */
    private final static ASGenerationUtils _instance = new ASGenerationUtils();

    public static ASGenerationUtils getInstance() {
        return _instance;
    }

    /**
     * Narrows the inherited typeHelper to ASTypeHelper, or returns null when it is unset or of
     * another kind. The import-adding getters below call it without a null check, so they rely on
     * an ASTypeHelper being in place.
     */
    protected ASTypeHelper getASTypeHelper() {
        if (typeHelper instanceof ASTypeHelper) {
            return (ASTypeHelper) typeHelper;
        }
        return null;
    }

    public static Map<String, String> buildPackageMap(Model model) {
        // Uses a fresh ASPackageNameResolver as the default resolver for the inherited map
        // builder.
        return buildPackageMap(new ASPackageNameResolver(), model);
    }

    public static Map<String, String> buildPackageMap(ActionScriptPackageNameResolver packageNameResolver, Model model) {
        return buildASPackageMap(packageNameResolver, model);
    }
    
    /**
     * Accepts a missing argument list, "item" or "id" as written; any other list must name exactly
     * the entity's identity properties, in any order. The signature is then checked, and a bare
     * annotation may be rewritten in funcInfo. Example: identity properties a and b with
     * "delete(b, a)" pass the name check, and the function must then take two parameters typed
     * like a and b in that order.
     */
    private static boolean validateDeleteAnnotation(Entity entity, Function function, GenFunctionInformation funcInfo, BuildContext buildContext, Service managingService, String funcArgs) {
        if (funcArgs == null || funcArgs.equals("item") || funcArgs.equals("id")) {
            //nothing to do here
        }
        else {
            // Trims the ends and splits on commas with optional surrounding whitespace, so "a , b"
            // yields ["a", "b"].
            String[] argNames = funcArgs.trim().split("\\s*,\\s*");
            List<String> argsList = Arrays.asList(argNames);
            boolean illegalDeleteAnnot = !validateArgListMatchEntityIdProperties(entity, argsList);
            if (illegalDeleteAnnot) {
                buildContext.error("Illegal annotation, \"{0}\", specified for delete function of managing service \"{1}\" of entity \"{2}\".  Delete function argument may either be left out or be \"id\", \"item\" or the list of identity properties", funcInfo.getAnnotValue(), managingService.getName(), entity.getName());
                return false;
            }
        }
        // A single parameter of the entity type or "opaque" is accepted as it is. Otherwise, if
        // that parameter matches the entity's one identity property, a bare annotation gets "(id)"
        // appended, as below; that changes what later steps read from funcInfo.
        if (function.getSignature().getArity() == 1) {
            Type paramType = function.getSignature().getParameterType(0);
            if (paramType.equals(entity) || paramType.getExpression().equals("opaque")) {
                return true;
            }
            else {
                // Taken when the single parameter is not the entity or opaque, so it must have the
                // type of the entity's only identity property.
                if (validateFunctionSignatureMatchEntityIdProps(entity, function)) {
                    if (funcArgs == null) {
                        funcInfo.setAnnotValue(funcInfo.getAnnotValue() + "(id)");
                    }
                    else if (funcArgs.equals("item")) {
                        buildContext.error("Illegal annotation, \"{0}\", specified for delete function of managing service \"{1}\" of entity \"{2}\".  The matching function must either have exactly one argument matching the type of the managed entity or as many arguments as the number of identity properties of the managed entities, again with matching types.", funcInfo.getAnnotValue(), managingService.getName(), entity.getName());
                        return false;
                    }
                }
                else {
                    buildContext.error("Illegal annotation, \"{0}\", specified for delete function of managing service \"{1}\" of entity \"{2}\".  The matching function must either have exactly one argument matching the type of the managed entity or as many arguments as the number of identity properties of the managed entities, again with matching types.", funcInfo.getAnnotValue(), managingService.getName(), entity.getName());
                    return false;            
                }
            }
        }
        else {
            // With zero or several parameters, only a signature matching the identity properties
            // is accepted. Zero parameters pass only for an entity without identity properties.
            if (validateFunctionSignatureMatchEntityIdProps(entity, function)) {
                if (funcArgs == null) {
                    funcInfo.setAnnotValue(funcInfo.getAnnotValue() + "(id)");
                }
                else if (funcArgs.equals("item")) {
                    buildContext.error("Illegal annotation, \"{0}\", specified for delete function of managing service \"{1}\" of entity \"{2}\".  The matching function must either have exactly one argument matching the type of the managed entity or as many arguments as the number of identity properties of the managed entities, again with matching types.", funcInfo.getAnnotValue(), managingService.getName(), entity.getName());
                    return false;            
                }
            }
            else {
                buildContext.error("Illegal annotation, \"{0}\", specified for delete function of managing service \"{1}\" of entity \"{2}\".  The matching function must either have exactly one argument matching the type of the managed entity or as many arguments as the number of identity properties of the managed entities, again with matching types.", funcInfo.getAnnotValue(), managingService.getName(), entity.getName());
                return false;
            }
        }
        return true;
    }

    /**
     * Compares names as a set: the sizes must match and every identity property name must appear
     * in the list, in any order. Example: identity properties a and b with ["a", "a"] fail,
     * because b is missing even though the sizes agree.
     */
    private static boolean validateArgListMatchEntityIdProperties(Entity entity, List<String> argsList) {
        Collection<IdProperty> idProps = entity.getIdProperties();
        if (idProps.size() == argsList.size()) {
            for (IdProperty idProp : idProps) {
                if (!argsList.contains(idProp.getName())) {
                    return false;
                }
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Matches parameter types by position against the identity properties in the order
     * getIdProperties iterates them, so reordering the parameters breaks the match.
     */
    private static boolean validateFunctionSignatureMatchEntityIdProps(Entity entity, Function function) {
        if (entity.getIdProperties().size() == function.getSignature().getArity()) {
            int paramPos = 0;
            for (IdProperty idprop : entity.getIdProperties()) {
                if (!function.getSignature().getParameterType(paramPos).equals(idprop.getType())) {
                    return false;
                }
                paramPos++;
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Create accepts only no argument list or "item", and the function must take exactly one
     * parameter of the entity type or opaque.
     */
    private static boolean validateCreateAnnotation(Entity entity, Function function, String annotValue, BuildContext buildContext, Service managingService, String funcArgs) {
        if (funcArgs == null || funcArgs.equals("item")) {
            //nothing to do here
        }
        else {
            buildContext.error("Illegal annotation, \"{0}\", specified for create function of managing service \"{1}\" of entity \"{2}\".  Create function argument may either be left out or be set to \"item\"", annotValue, managingService.getName(), entity.getName());
            return false;
        }
        if (function.getSignature().getArity() == 1) {
            if (function.getSignature().getParameterType(0).equals(entity) || function.getSignature().getParameterType(0).getExpression().equals("opaque")) {
                return true;
            }
            else {
                buildContext.error("Illegal annotation, \"{0}\", specified for create function of managing service \"{1}\" of entity \"{2}\".  Create function argument must match the entity type being managed", annotValue, managingService.getName(), entity.getName());
                return false;
            }
        }
        else {
            buildContext.error(" Illegal annotation, \"{0}\", specified for create function of managing service \"{1}\" of entity \"{2}\".  The matching function must have exactly one argument", annotValue, managingService.getName(), entity.getName());
            return false;
        }
    }

    /**
     * Without an argument list, one parameter of the entity type or opaque is required. With a
     * list, the names decide the arity. Name problems are only flagged and reported at the end, so
     * an arity error is reported in preference to them.
     */
    private static boolean validateUpdateAnnotation(Entity entity, Function function, String annotValue, BuildContext buildContext, Service managingService, String funcArgs) {
        boolean illegalUpdateAnnot = false;
        if (funcArgs == null) {
            if (function.getSignature().getArity() == 1) {
                if (function.getSignature().getParameterType(0).equals(entity) || function.getSignature().getParameterType(0).getExpression().equals("opaque")) {
                    //then everything is ok
                }
                else {
                    buildContext.error("Illegal annotation, \"{0}\", specified for update function of managing service \"{1}\" of entity \"{2}\".  Update function argument must match the entity type being managed", annotValue, managingService.getName(), entity.getName());
                    return false;
                }
            }
            else {
                buildContext.error("Illegal annotation, \"{0}\", specified for update function of managing service \"{1}\" of entity \"{2}\".  The matching function must have exactly {3} arguments", annotValue, managingService.getName(), entity.getName(), "one");
                return false;
            }
        }
        else {
            String[] argNames = funcArgs.trim().split("\\s*,\\s*");
            // Sorting puts equal names next to each other, which lets the loop below find
            // duplicates by comparing only each name with the one before it. Example: "changes,
            // item, changes" sorts to ["changes", "changes", "item"] and is flagged.
            Arrays.sort(argNames);
            if (argNames.length == 1) {
                if (!argNames[0].equals("item")) {
                    // A single name must be "item". Only the arity is checked here, not the
                    // parameter's type.
                    illegalUpdateAnnot = true;
                }
                if (function.getSignature().getArity() == 1) {
                    //then everything is ok
                }
                else {
                    buildContext.error("Illegal annotation, \"{0}\", specified for update function of managing service \"{1}\" of entity \"{2}\".  The matching function must have exactly {3} arguments", annotValue, managingService.getName(), entity.getName(), "one");
                    return false;
                }
            }
            else {
                // More than three names are flagged at once, since only three distinct words are
                // allowed.
                if (argNames.length > 3) {
                    illegalUpdateAnnot = true;
                }
                else {
                    //the arguments must only have "item", "origItem" or "changes" and there must be no duplicates
                    String lastVal = null;
                    for (int a = 0; a < argNames.length; a++) {
                        String thisVal = argNames[a];
                        if (thisVal.equals("item") || thisVal.equals("origItem") || thisVal.equals("changes")) {
                            //alls good
                        }
                        else
                        {
                            illegalUpdateAnnot = true;
                        }
                        if (lastVal != null && lastVal.equals(thisVal))
                        {
                            illegalUpdateAnnot = true;
                        }
                        lastVal = thisVal;                        
                    }
                    // For two or three names, the function's arity must equal the number of names.
                    if (function.getSignature().getArity() == argNames.length) {
                        //then everything is ok
                    }
                    else {
                        buildContext.error("Illegal annotation, \"{0}\", specified for update function of managing service \"{1}\" of entity \"{2}\".  The matching function must have exactly {3} arguments", annotValue, managingService.getName(), entity.getName(), argNames.length);
                        return false;
                    }
                }
            }
        }
        // Reports the deferred name problem only after every arity check has passed.
        if (illegalUpdateAnnot) {
            buildContext.error("Illegal annotation, \"{0}\", specified for update function of managing service \"{1}\" of entity \"{2}\".  Update function argument may either be left out, be set to \"item\", or to a combinatiion of \"item\", \"origItem\", \"changes\" that includes \"item\"", annotValue, managingService.getName(), entity.getName());
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Without an argument list, the parameters must match the identity properties in count and in
     * type, position by position. With a list, the count must equal the arity and the names must
     * be the identity property names. In that case the parameter types are not compared.
     */
    private static boolean validateGetAnnotation(Entity entity, Function function, String annotValue, BuildContext buildContext, Service managingService, String funcArgs) {
        if (funcArgs == null) {
            //in this case, we must have the same number of args as id props and the order must match the relative order of the id props
            if (function.getSignature().getArity() == entity.getIdProperties().size()) {
                //and in the same order
                int idPropIndex = 0;
                for (IdProperty idProperty : entity.getIdProperties()) {
                    // Compares the identity property's type with the parameter at the same
                    // position.
                    if (idProperty.getType().equals(function.getSignature().getParameterType(idPropIndex))) {
                        //cool
                    }
                else {
                    buildContext.error("Illegal annotation, \"{0}\", specified for get function of managing service \"{1}\" of entity \"{2}\".  Get function arguments must match the identity properties of the managed entity", annotValue, managingService.getName(), entity.getName());
                    return false;
                }
                    idPropIndex++;
                }
            }
            else {
                buildContext.error("Illegal annotation, \"{0}\", specified for get function of managing service \"{1}\" of entity \"{2}\".  The annotation must have the same number of arguments as the matching function.", annotValue, managingService.getName(), entity.getName());
                return false;
            }
        }
        else {
            String[] argNames = funcArgs.trim().split("\\s*,\\s*");
            List<String> argsList = Arrays.asList(argNames);
            if (function.getSignature().getArity() == argsList.size()) {
                //then everything is ok
            }
            else {
                buildContext.error("Illegal annotation, \"{0}\", specified for get function of managing service \"{1}\" of entity \"{2}\".  The annotation must have the same number of arguments as the matching function.", annotValue, managingService.getName(), entity.getName());
                return false;
            }
            boolean illegalGetAnnot = !validateArgListMatchEntityIdProperties(entity, argsList);
            if (illegalGetAnnot) {
                buildContext.error("Illegal annotation, \"{0}\", specified for get function of managing service \"{1}\" of entity \"{2}\".  Get function arguments must match the identity properties of the managed entity", annotValue, managingService.getName(), entity.getName());
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean validateManagedFunctionAnnots(Entity entity, Function function, String annotName, GenFunctionInformation functionInfo, BuildContext buildContext, Service managingService) {
        String funcArgs = null;
        final String annotValue = functionInfo.getAnnotValue();
        // Takes the text after the first '(' up to, but not including, the last character, so a
        // closing ')' is assumed. Example: "update(item, changes)" gives "item, changes", and a
        // value without '(' leaves funcArgs null.
        if (annotValue.contains("(")) {
            funcArgs = annotValue.substring(annotValue.indexOf('(') + 1, annotValue.length() - 1);
        }
        if ("delete".equals(annotName)) {
            return validateDeleteAnnotation(entity, function, functionInfo, buildContext, managingService, funcArgs);
        }
        else if ("create".equals(annotName)) {
            return validateCreateAnnotation(entity, function, annotValue, buildContext, managingService, funcArgs);
        }
        else if ("update".equals(annotName)) {
            return validateUpdateAnnotation(entity, function, annotValue, buildContext, managingService, funcArgs);
        }
        else if ("get".equals(annotName)) {
            return validateGetAnnotation(entity, function, annotValue, buildContext, managingService, funcArgs);
        }
        // Annotation names other than the four handled above pass without checks.
        return true;
    }

    // Should we calculate validity for this field.
    public boolean needsValidityCalculation( Property property, ASTypeHelper typeHelper ) {
        // Validity is needed when any one of the style, required or length checks applies.
        return  needsStyleValidationCalculation(property) || 
                needsRequiredCalculation(property, typeHelper) || 
                needsLengthCalculation(property);
    }

    public boolean needsStyleValidationCalculation (Property property) {
        // True only when a style is set and it carries at least one validation.
        return (property.getStyle() != null && property.getStyle().getValidations().size() > 0);
    }
    
    public boolean needsRequiredCalculation (Property property, ASTypeHelper typeHelper) {
        // Only data properties can be required. A property counts as required when it is not
        // optional, not an identity or version property, and its type is not unboxed according to
        // the given helper.
        if (property.isData()) {
            DataProperty dataProp = (DataProperty)property;
            return !dataProp.isOptional() && !dataProp.isId() && !dataProp.isVersion() &&
                    !typeHelper.isUnboxedType(dataProp.getType());
        } else {
            return false;
        }
    }

    public boolean needsLengthCalculation (Property property) {
        // Applies only to data properties with a positive length; other properties return false.
        return property.isData() && ((DataProperty)property).getLength() > 0;
    }
    
    /*
     * Determines whether an error handling function should be generated for the given service
     * @param service is the service for which we are generating code
     * @return true if the service is a managed remoting service and any of its functions needs a managed remoting error
     */
    public Boolean generateErrorHandlingFunction (Service service) {
        Boolean generateError = false;
        
        // Non-managed services never get the function. Otherwise the loop stops at the first
        // function needing a managed remoting error.
        if (isManagedRemotingService(service)) {
            for(Function function : service.getFunctions()) {
                if (generateManagedRemotingError(function)) {
                    generateError = true;
                    break;
                }
            }
        }
        return generateError;
    }
    
    public String getFiberWrapperClassType(Service service) {
        String fiberWrapperType = "";
        if (isManagedRemotingService(service)) {
            // addImport records the import with the type helper, and its return value is what
            // callers receive as the type reference.
            fiberWrapperType = getASTypeHelper().addImport("com.adobe.fiber.services.wrapper.ManagedRemoteServiceWrapper");
        }
        else {
            fiberWrapperType = getASTypeHelper().addImport("com.adobe.fiber.services.wrapper.RemoteObjectServiceWrapper");
        }
        return fiberWrapperType;
    }

    public String getServiceClassType(Service service) {
        String operationType = "";
        if (isManagedRemotingService(service)) {
            // Managed services use the data-management service class; the others use a plain
            // RemoteObject.
            operationType = getASTypeHelper().addImport("mx.data.ManagedRemoteService");
        }
        else {
            operationType = getASTypeHelper().addImport("mx.rpc.remoting.RemoteObject");
        }
        return operationType;
    }
    
    public String getServiceOperationType(Service service) {
        String operationType = "";
        if (isManagedRemotingService(service)) {
            // The operation type follows the same managed-versus-plain choice as the service
            // class.
            operationType = getASTypeHelper().addImport("mx.data.ManagedRemoteOperation");
        }
        else {
            operationType = getASTypeHelper().addImport("mx.rpc.remoting.Operation");        
        }
        return operationType;
    }

    public static boolean doASyncReturn(Service service, Function function) {
        // A function-level AsyncReturn annotation overrides the service-level one. The service is
        // consulted only when the function annotation is absent.
        String result = null;
        
        if (null != function) {
            result = function.getAnnotationItem("ActionScriptGeneration", "AsyncReturn");
        }
        if (null == result && null != service) {
            result = service.getAnnotationItem("ActionScriptGeneration", "AsyncReturn");
        }
        // An absent or empty value means true. Otherwise parseBoolean applies, so any text other
        // than "true" in any case, for example "yes", gives false. A function annotation that is
        // present but empty yields true without consulting the service.
        return StringUtils.isEmpty(result) ? true : Boolean.parseBoolean(result);
    }
}
