/*
 * Formats model types into names for generated HTML5 code and records the names they need
 * imported. format hands the type to an HTML5TypeFormatter built with this helper as its import
 * manager, so the formatter calls back into addImport while it visits. Imports build up in a
 * sorted set until clearImports is called, and homePackage decides which names are recorded in
 * short form.
 */
package fiber.gen.html5;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.Type;
import fiber.core.util.NameUtil;
import fiber.gen.api.TypeHelper;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class HTML5TypeHelper implements TypeHelper {

    
    protected Model model;
    
    protected HTML5TypeFormatter typeFormatter;
    protected Set<String> imports;
    
    protected String homePackage;
    /**
     * The one-argument addImport reads this flag, so by default callers get the qualified name
     * back.
     */
    protected boolean alwaysFullyQualify = true;
    
   
    /**
     * Leaves every field null, so a subclass must assign model, typeFormatter and imports itself
     * before format or addImport is called.
     */
    protected HTML5TypeHelper() {
        // for subclasses
    }
    
    public HTML5TypeHelper(Model model, BuildContext buildContext) {
        this.model = model;
        this.typeFormatter = new HTML5TypeFormatter(this, model,buildContext);
        this.imports = new TreeSet<String>();
    }
    
    
    
    public String format(Type type) {
        return (String) type.accept(typeFormatter);
    }

    
    public Collection<String> getImports() {
        // Returns a copy, so later addImport or clearImports calls don't change a collection a
        // caller already holds.
        return new TreeSet<String>(this.imports);
    }

    public void clearImports() {
        imports.clear();
    }

    public String addImport(String qualifiedName, boolean alwaysReturnQualified) {
        String unqualified = NameUtil.unqualify(qualifiedName);
        String packageName = NameUtil.qualifier(qualifiedName);
        
        // Example: with homePackage "a.b", "a.b.Foo" records "Foo" and "c.Foo" records "c.Foo".
        // The return value depends only on alwaysReturnQualified.
        if (packageName.equals("") || packageName.equals(homePackage)) {
            imports.add(unqualified);
        } else {
            imports.add(qualifiedName);
        }
        
        return alwaysReturnQualified ? qualifiedName : unqualified;
    }
    
    public String addImport(String qualifiedName) {
        return addImport(qualifiedName, alwaysFullyQualify);
    }

    
    public String getHomePackage() {
        return homePackage;
    }
    
    public void setHomePackage(String homePackage) {
        this.homePackage = homePackage;
    }

    public boolean isUnboxedType(Type type) {
        // Numeric types and any subtype of the model's base boolean type count as unboxed, and
        // every other type gives false.
        if (type.isNumericType() || type.isSubtypeOf(model.getBaseTypes().getBooleanType())) {
            return true;
        } else {
            return false;
        }
    }
    
    
}
