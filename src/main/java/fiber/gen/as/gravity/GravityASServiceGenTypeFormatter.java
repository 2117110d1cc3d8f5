/*
 * Renders the parameter lists of method and function types as ActionScript signature text, writing
 * structured parameter types as their I-prefixed interface names instead of the concrete types.
 * Interface names are resolved through the package map given at construction and registered with
 * the import manager, which returns either a short or a fully qualified name. Vararg signatures
 * turn their last parameter into an untyped rest parameter.
 */
package fiber.gen.as.gravity;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.MethodType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.util.StringUtils;
import fiber.gen.api.ImportManager;
import fiber.gen.as.wrapper.ASServiceGenTypeFormatter;
import fiber.tools.annotations.ClientSideValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GravityASServiceGenTypeFormatter extends ASServiceGenTypeFormatter
{
    protected Map<String, String> packageMap;
    
    public GravityASServiceGenTypeFormatter(ImportManager importManager, Model model, BuildContext buildContext, StructuredType contextType, Map<String, String> packageMap) {
        super(importManager, model, buildContext, contextType);
        
        this.packageMap = packageMap;
    }

    @Override
    public Object visitMethodType(MethodType methodType) {
        // Parameters are formatted in declaration order and joined as name:type pairs inside
        // parentheses, e.g. (order:IOrder, ... rest) for a vararg signature whose last parameter
        // is rest.
        int numOfParams = methodType.getParameterTypes().size();
        List<String> paramTypeNames = new ArrayList<String>(numOfParams);
        for (int i = 0; i < numOfParams; i++) {
            if (varArgSignature && (i == numOfParams - 1)) {
                // The last parameter of a vararg signature becomes an untyped rest parameter
                paramTypeNames.add("... " + methodType.getParameterName(i));
            } else {
                String argName = methodType.getParameterName(i);
                // Parameter names that are ActionScript keywords are replaced by a positional
                // name, so a parameter named class at index 2 becomes arg2.
                if (ClientSideValidator.isActionScriptKeyword(argName)) {
                    argName = "arg" + i;
                }
                
                Type paramType = methodType.getParameterType(i);
                if (paramType.isStructuredType()) {
                    paramTypeNames.add(argName + ":" + visitStructuredTypeInterface((StructuredType)paramType));
                } else {
                    paramTypeNames.add(argName + ":" + paramType.accept(this));
                }
            }
        }

        StringBuffer sb = new StringBuffer();
        sb.append('(').append(StringUtils.join(paramTypeNames.iterator(), ", ")).append(')');
        
        return sb.toString();
    }
    
    @Override
    public Object visitFunctionType(FunctionType functionType) {
        int numOfParams = functionType.getParameterTypes().size();
        List<String> paramTypeNames = new ArrayList<String>(numOfParams);
        for (int i = 0; i < numOfParams; i++) {
            // Unlike the method case, each parameter sets currentOpaqueClarification from the
            // opaque annotation group by its name before its type is formatted, and keyword names
            // are kept unchanged; the field holds the last parameter's value after the loop.
            if (opaqueAnnotationGroup != null) {
                currentOpaqueClarification = opaqueAnnotationGroup.get(functionType.getParameterName(i));
            }
            
            if (varArgSignature && (i == numOfParams - 1)) {
                // The last parameter of a vararg signature becomes an untyped rest parameter
                paramTypeNames.add("... " + functionType.getParameterName(i));
            } else {
                Type paramType = functionType.getParameterType(i);
                if (paramType.isStructuredType()) {
                    paramTypeNames.add(functionType.getParameterName(i) + ":" + visitStructuredTypeInterface((StructuredType)paramType));
                } else {
                    paramTypeNames.add(functionType.getParameterName(i) + ":" + paramType.accept(this));
                }
            }
        }

        StringBuffer sb = new StringBuffer();
        sb.append('(').append(StringUtils.join(paramTypeNames.iterator(), ", ")).append(')');
        
        return sb.toString();
    }

    public String visitStructuredTypeInterface(StructuredType type) {
        // A short name is used unless qualification is forced globally or the context type has a
        // property whose name equals the type name.
        boolean fullyQualify = (alwaysFullyQualify || (contextType != null && contextType.getProperty(type.getName()) != null));
        // The qualified name is the mapped package plus .I plus the type name; a type with no map
        // entry yields the text null as its package.
        return importManager.addImport(packageMap.get("I" + type.getName()) + ".I" + type.getName(), fullyQualify);
    }
}
