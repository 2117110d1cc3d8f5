package fiber.gen.as.wrapper;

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
import fiber.gen.as.ASTypeFormatter;
import fiber.tools.annotations.ClientSideValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ASServiceGenTypeFormatter extends ASTypeFormatter
{
    // TODO: How should these constants be managed?
    public static final String OPAQUE_CLARIFIER_LCDOC = "LCES-Document";

    public static final String OPAQUE_CLARIFIER_XML = "XML";

    protected Map<String, String> opaqueAnnotationGroup;

    protected String currentOpaqueClarification;

    protected final StructuredType contextType;

    protected final boolean alwaysFullyQualify;

    /** Indicates that the next signature should be treated as variable length */
    protected boolean varArgSignature;

    public ASServiceGenTypeFormatter(ImportManager importManager, Model model, BuildContext buildContext, StructuredType contextType)
    {
        super(importManager, model, buildContext);
        this.contextType = contextType;

        // Only the exact lowercase string "true" turns this on, unlike a parseBoolean check.
        if ("true".equals(model.getAnnotationItem("ActionScriptGeneration", "FullyQualifyReferences")))
            alwaysFullyQualify = true;
        else
            alwaysFullyQualify = false;
    }

    @Override
    public Object visitFunctionType(FunctionType functionType)
    {
        int numOfParams = functionType.getParameterTypes().size();
        List<String> paramTypeNames = new ArrayList<String>(numOfParams);
        for (int i = 0; i < numOfParams; i++)
        {
            // The clarification is looked up per parameter name, and a name missing from the group
            // resets it to null for that parameter. Without a group, a clarification set through
            // the single-value format stays active for every parameter.
            if (opaqueAnnotationGroup != null)
                currentOpaqueClarification = opaqueAnnotationGroup.get(functionType.getParameterName(i));

            // In a variable-length signature, only the last parameter is written as "... name"
            // without a type. For example, (a:int, ... rest). With zero parameters this flag has
            // no effect.
            if (varArgSignature && (i == numOfParams - 1))
               paramTypeNames.add("... " + functionType.getParameterName(i));
            else paramTypeNames.add(functionType.getParameterName(i) + ":" + functionType.getParameterType(i).accept(this));
        }

        StringBuffer sb = new StringBuffer();
        // The result has the form "(a:String, b:int)", and a function with no parameters gives
        // "()".
        sb.append('(').append(StringUtils.join(paramTypeNames.iterator(), ", ")).append(')');
        return sb.toString();
    }

    @Override
    public Object visitMethodType(MethodType methodType)
    {
        int numOfParams = methodType.getParameterTypes().size();
        List<String> paramTypeNames = new ArrayList<String>(numOfParams);
        for (int i = 0; i < numOfParams; i++)
        {
            if (varArgSignature && (i == numOfParams - 1))
                paramTypeNames.add("... " + methodType.getParameterName(i));
            else
            {
                String argName =  methodType.getParameterName(i);
                // A parameter named with an ActionScript keyword is renamed by its index, so the
                // third parameter becomes "arg2". The variable-length name above is not renamed.
                // Unlike function types, method types never consult the opaque annotation group.
                if (ClientSideValidator.isActionScriptKeyword(argName))
                    argName = "arg" + i;
                paramTypeNames.add(argName + ":" + methodType.getParameterType(i).accept(this));
            }
        }

        StringBuffer sb = new StringBuffer();
        sb.append('(').append(StringUtils.join(paramTypeNames.iterator(), ", ")).append(')');
        return sb.toString();
    }

    /**
     * When an opaque type is seen, if there is a clarification active in this context,
     * generate it based on the clarification type.  If a clarification is not currently
     * active, defer to the superclass.
     */
    @Override
    public Object visitOpaqueType(OpaqueTypeImpl opaqueType)
    {
        // No clarification active, defer to the superclass.
        if (currentOpaqueClarification == null)
            return super.visitOpaqueType(opaqueType);

        // If we specifically have encountered an LCES Document parameter import it and
        // return the types name.
        if (OPAQUE_CLARIFIER_LCDOC.equals(currentOpaqueClarification))
            return importManager.addImport("mx.rpc.livecycle.DocumentReference", false);

        // If we specifically have encountered an XML parameter simply return 'XML'
        if (OPAQUE_CLARIFIER_XML.equals(currentOpaqueClarification))
            return OPAQUE_CLARIFIER_XML;

        // Default to treat as superclass by mapping to the superclass's name.
        return super.visitOpaqueType(opaqueType);
    }

    public void setOpaqueAnnotationGroup(Map<String, String> opaqueAnnotationGroup)
    {
        this.opaqueAnnotationGroup = opaqueAnnotationGroup;
    }

    public void setCurrentOpaqueClarification(String currentOpaqueClarification)
    {
        this.currentOpaqueClarification = currentOpaqueClarification;
    }

    /**
     * The variable-length flag is not reset here. It stays in effect until
     * setSignatureIsVariableLength is called again.
     */
    void clearOpaqueClarification()
    {
        opaqueAnnotationGroup = null;
        currentOpaqueClarification = null;
    }

    void setSignatureIsVariableLength(boolean varargs)
    {
        varArgSignature = varargs;
    }

    @Override
    public Object visitEntity(Entity entity)
    {
        return visitStructuredType(entity);
    }

    @Override
    public Object visitView(View view)
    {
        return visitStructuredType(view);
    }

    /**
     * A type counts as a sibling when the context type has a property with the same name. With a
     * null context type, only the annotation can force full qualification.
     */
    private Object visitStructuredType(StructuredType type)
    {
        // Fully qualify a name if it is:
        //   a) A usage of a sibling type in most cases
        //   b) Always if directed to by the annotation
        boolean fullyQualify = ((alwaysFullyQualify == true) ||
                ((contextType != null) && (contextType.getProperty(type.getName()) != null)));
        return importManager.addImport(type.getExpression(), fullyQualify);
    }
}
