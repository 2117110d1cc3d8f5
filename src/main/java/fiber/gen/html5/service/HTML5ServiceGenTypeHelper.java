/*
 * Adapts the HTML5 type helper to service generation by pairing it with
 * HTML5ServiceGenTypeFormatter and resolving import names through a package map. The format
 * overloads load opaque clarification state into the formatter before formatting. That state stays
 * in effect for later calls until clearOpaqueClarification is called.
 */
package fiber.gen.html5.service;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.util.NameUtil;
import fiber.gen.html5.HTML5TypeHelper;
import fiber.gen.html5.utils.HTML5GenerationUtils;

import java.util.Map;
import java.util.TreeSet;

/**
 * Type helper for service generation; emits the fully qualified name of
 * complex types, resolving imports through the package map.
 * 
 *
 */
public class HTML5ServiceGenTypeHelper extends HTML5TypeHelper {

    private final Map<String, String> packageMap;

    
    /**
     * Uses the parent's no-argument constructor and fills in model, formatter and imports itself.
     * The formatter gets this helper as its import manager, so its addImport calls reach the
     * override below.
     */
    public HTML5ServiceGenTypeHelper(Model model, BuildContext buildContext,
            Map<String, String> packageMap, StructuredType contextType) {
        this.model = model;
        typeFormatter = new HTML5ServiceGenTypeFormatter(this, model, buildContext, contextType);
        imports = new TreeSet<String>();

        this.packageMap = packageMap;
        alwaysFullyQualify = true;
    }

   

    public String format(Type type, String opaqueClarification) {
        // A null clarification leaves any earlier one in place rather than clearing it.
        if (opaqueClarification != null) {
            ((HTML5ServiceGenTypeFormatter) typeFormatter)
                    .setCurrentOpaqueClarification(opaqueClarification);
        }

        return super.format(type);
    }


    public String format(Type type, Map<String, String> opaqueClarification) {
        if (opaqueClarification != null) {
            ((HTML5ServiceGenTypeFormatter) typeFormatter)
                    .setOpaqueAnnotationGroup(opaqueClarification);
        }

        return super.format(type);
    }


    public void clearOpaqueClarification()
    {
        ((HTML5ServiceGenTypeFormatter) typeFormatter).clearOpaqueClarification();
    }
    
    public void setSignatureIsVariableLength(boolean varargs) {
        ((HTML5ServiceGenTypeFormatter) typeFormatter).setSignatureIsVariableLength(varargs);
    }
    
    @Override
    public String addImport(String qualifiedName, boolean alwaysReturnQualified) {
        String unqualified = NameUtil.unqualify(qualifiedName);
        // The package map can move the name into another package. The resolved name then decides
        // which form is recorded and what is returned when qualified, while the short name comes
        // from the original.
        String fullyQualifiedName = HTML5GenerationUtils.formatImport(model,
                packageMap, qualifiedName);
        String packageName = NameUtil.qualifier(fullyQualifiedName);

        // Example: with homePackage "a.b", a name resolved to "a.b.Foo" records "Foo", and one
        // resolved to "x.Foo" records "x.Foo".
        if (packageName.equals("") || packageName.equals(homePackage)) {
            imports.add(unqualified);
        } else {
            imports.add(fullyQualifiedName);
        }

        return alwaysReturnQualified ? fullyQualifiedName : unqualified;
    }
}
