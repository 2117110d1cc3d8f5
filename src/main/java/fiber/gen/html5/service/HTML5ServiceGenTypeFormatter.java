/*
 * Formats service signatures and parameter types for generated JavaScript service files. Callers
 * first set per-call state: a single opaque clarification, a map of clarifications by parameter
 * name, or a variable-length flag. Then they visit a type. The function and method visitors render
 * lists of parameter names, visitOpaqueType uses the current clarification to choose a name, and
 * entities and views become import names through the import manager. This state lasts across
 * visits until clearOpaqueClarification or another setter changes it.
 */
package fiber.gen.html5.service;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.MethodType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.view.View;
import fiber.core.impl.type.base.OpaqueTypeImpl;
import fiber.core.util.StringUtils;
import fiber.gen.api.ImportManager;
import fiber.gen.html5.HTML5TypeFormatter;
import fiber.tools.annotations.ClientSideValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HTML5ServiceGenTypeFormatter extends HTML5TypeFormatter {

    public static final String OPAQUE_CLARIFIER_LCDOC = "LCES-Document";
    public static final String OPAQUE_CLARIFIER_XML = "XML";


    protected Map<String, String> opaqueAnnotationGroup;
    /**
     * visitOpaqueType reads this field. visitFunctionType overwrites it for each parameter
     * whenever a group map is set.
     */
    protected String currentOpaqueClarification;

    
    protected final StructuredType contextType;
    /**
     * This is set to true in the constructor and is final, so the qualified form is always
     * requested for entities and views.
     */
    protected final boolean alwaysFullyQualify;
    /**
     * When true, the last parameter's name is given a leading "... ".
     */
    protected boolean varArgSignature;
    
   
    

    public HTML5ServiceGenTypeFormatter(ImportManager importManager, Model model,
            BuildContext buildContext, StructuredType contextType) {
        super(importManager,model,buildContext);
        
        this.contextType = contextType;
        this.alwaysFullyQualify = true;
    }


    @Override
    public Object visitFunctionType(FunctionType functionType) {
        List<String> paramTypeNames;
        int numOfParams = functionType.getParameterTypes().size();
        paramTypeNames = new ArrayList<String>(numOfParams);
        String nameString;
        for (int i = 0; i < numOfParams; i++) {
            if (opaqueAnnotationGroup != null) {
                // After the loop this holds the entry for the last parameter, or null if that name
                // isn't in the map.
                currentOpaqueClarification = opaqueAnnotationGroup.get(functionType.getParameterName(i));
            }

            nameString = functionType.getParameterName(i);
            // Example: parameters a and b with the flag set give "(a, ... b)". Only names are
            // emitted here, not parameter types.
            if (varArgSignature && (i == numOfParams - 1)) {
                nameString = "... " + nameString;
            } 
            paramTypeNames.add(nameString);
        }
        
        StringBuffer sb = new StringBuffer();
        sb.append('(');
        sb.append(StringUtils.join(paramTypeNames.iterator(), ", "));
        sb.append(')');
        
        return sb.toString();
    }
    
    
    @Override
    public Object visitMethodType(MethodType methodType) { 
                  
        List<String> paramTypeNames;
        int numOfParams = methodType.getParameterTypes().size();
        paramTypeNames = new ArrayList<String>(numOfParams);
        String nameString;
        for (int i = 0; i < numOfParams; i++) {

            nameString = methodType.getParameterName(i);
            // The rest-parameter name is kept as is. Any other name that ClientSideValidator flags
            // as a keyword becomes "arg" plus its index, so a keyword at index 1 becomes "arg1".
            if (varArgSignature && (i == numOfParams - 1)) {
                nameString = "... " + nameString;
                paramTypeNames.add(nameString);
            } else {
            	String argName = methodType.getParameterName(i);
            	if(ClientSideValidator.isActionScriptKeyword(argName)){
            		argName = "arg" + i;
            	}
                paramTypeNames.add(argName);
            }
        }
        
        StringBuffer sb = new StringBuffer();
        
        sb.append('(');
        sb.append(StringUtils.join(paramTypeNames.iterator(), ", "));
        sb.append(')');
        
        return sb.toString();       
    }
    
    
    @Override
    public Object visitOpaqueType(OpaqueTypeImpl opaqueType) {
        
        // With no clarification, or with one that matches neither constant, the parent formatting
        // applies.
        if (currentOpaqueClarification == null) {
            return super.visitOpaqueType(opaqueType);
        }
        
        if (OPAQUE_CLARIFIER_LCDOC.equals(currentOpaqueClarification)) {
            // Passing false records the document reference type as an import and asks for its
            // short name.
            return importManager.addImport("mx.rpc.livecycle.DocumentReference",  false);
        } else if (OPAQUE_CLARIFIER_XML.equals(currentOpaqueClarification)) {
            // Opaque types clarified as XML are emitted as the plain name XML, and no import is
            // recorded.
            return OPAQUE_CLARIFIER_XML;
        } else {
            return super.visitOpaqueType(opaqueType);
        }
    }


    /**
     * @param opaqueAnnotationGroup  map parameter names to the annotation values
     */
    public void setOpaqueAnnotationGroup(Map<String, String> opaqueAnnotationGroup) {
        this.opaqueAnnotationGroup = opaqueAnnotationGroup;
    }


    /**
     * @param currentClarification the currentClarification to set
     */
    public void setCurrentOpaqueClarification(String currentClarification) {
        this.currentOpaqueClarification = currentClarification;
    }


    void clearOpaqueClarification() {
        // Resets both fields so that clarifications from one signature don't carry into the next.
        opaqueAnnotationGroup = null;
        currentOpaqueClarification = null;
    }
    
    void setSignatureIsVariableLength(boolean varargs) {
        this.varArgSignature = varargs;
    }

    @Override
    public Object visitEntity(Entity entity)  {
        return visitStructuredType(entity);
    }

    @Override
    public Object visitView(View view)  {
        return visitStructuredType(view);
    }
    
    private Object visitStructuredType(StructuredType type) {
        // Entity and view types are recorded as imports under their expression, and this flag
        // decides whether the returned name is qualified.
        boolean fullyQualify = alwaysFullyQualify ||
            (contextType != null) && (null != contextType.getProperty(type.getName()));
        
        return importManager.addImport(type.getExpression(), fullyQualify);
    }

}
