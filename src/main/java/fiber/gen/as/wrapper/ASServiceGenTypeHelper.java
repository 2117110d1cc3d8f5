package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.util.NameUtil;
import fiber.gen.as.ASTypeHelper;
import fiber.gen.as.utils.ASGenerationUtils;

import java.util.Map;
import java.util.TreeSet;

/**
 * Type helper specifically for writing services generated from other types.  Primary value is that
 * it allows type fully qualification information to be fed through to the helper and formatter
 * so that types appearing on services which are generated from existing types can be fully
 * qualified if directed to be to resolve collisions.  This only occurs if the collision type
 * is a sibling type of the one being generated.
 */
public class ASServiceGenTypeHelper extends ASTypeHelper
{
    /**
     * Holds a package mapping from the model.  Will be run through formatImport to get the
     * fully qualified names of types.
     */
    private final Map<String, String> packageMap;

    public ASServiceGenTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType)
    {
        this.model = model;
        // The formatter receives this helper as its import manager, so its addImport calls come
        // back to the override below.
        this.typeFormatter = new ASServiceGenTypeFormatter(this, model, buildContext, contextType);
        // A TreeSet keeps the collected imports sorted and free of duplicates.
        this.imports = new TreeSet<String>();
        this.packageMap = packageMap;

        // As in the formatter, only the exact string "true" enables this.
        if ("true".equals(model.getAnnotationItem("ActionScriptGeneration", "FullyQualifyReferences")))
            alwaysFullyQualify = true;
        else
            alwaysFullyQualify = false;
    }

    /**
     * Overloaded format method that allows specifying the opaque parameter type clarification if one
     * is in effect.  This does not interfere with any of the other uses of format since the
     * variants are mutually exclusive on parameter signatures.
     */
    public String format(Type type, String opaqueClarification)
    {
        // A null clarification leaves any earlier one active. A clarification persists across
        // later format calls until clearOpaqueClarification is called.
        if (opaqueClarification != null) ((ASServiceGenTypeFormatter) typeFormatter).setCurrentOpaqueClarification(opaqueClarification);
        return super.format(type);
    }

    /**
     * Overloaded format method that accepts a group of annotations that apply in the current context.
     * If this context is a function, the map will be searched using the parameter names for arg signature
     * level annotations.
     */
    public String format(Type type, Map<String, String> opaqueClarification)
    {
        // A null map leaves any earlier group in place. The group persists until it is cleared.
        if (opaqueClarification != null) ((ASServiceGenTypeFormatter) typeFormatter).setOpaqueAnnotationGroup(opaqueClarification);
        return super.format(type);
    }

    /** Clears out any captured clarification information that is present. */
    public void clearOpaqueClarification()
    {
       ((ASServiceGenTypeFormatter) typeFormatter).clearOpaqueClarification();
    }

    /** Only affects the behavior of the function formatters */
    public void setSignatureIsVariableLength(boolean varargs)
    {
        ((ASServiceGenTypeFormatter) typeFormatter).setSignatureIsVariableLength(varargs);
    }

    @Override
    public String addImport(String qualifiedName, boolean alwaysReturnQualified)
    {
        String unqualified = NameUtil.unqualify(qualifiedName);
        String fullyQualifiedName = ASGenerationUtils.formatImport(model, packageMap, qualifiedName);

        // Only import types when necessary (that is, if they are not
        // in the same package as the current type being generated)
        String packageName = NameUtil.qualifier(fullyQualifiedName);
        // Types in the default package or in homePackage are recorded unqualified, and all others
        // fully qualified. For example, "a.b.Foo" with homePackage "a.b" records "Foo", while
        // "c.Bar" records "c.Bar". The returned form depends only on alwaysReturnQualified.
        if ((packageName.equals("")) || (packageName.equals(homePackage)))
            imports.add(unqualified);
        else
            imports.add(fullyQualifiedName);

        return alwaysReturnQualified ? fullyQualifiedName : unqualified;
    }
}
