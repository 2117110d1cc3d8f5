/*
 * Formats model types as ActionScript type names and gathers the names a generated ActionScript
 * file must import. The constructor builds an ASTypeFormatter and hands it this helper. format
 * sends each type to that formatter through the type's visitor accept method. The import set is
 * shared mutable state: addImport fills it, getImports copies it out and clearImports empties it.
 * setHomePackage should be called before addImport if names in that package are to be recorded
 * unqualified.
 */
package fiber.gen.as;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.Type;
import fiber.core.util.NameUtil;
import fiber.gen.api.TypeHelper;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * A helper class for ActionScript generation.
 */
public class ASTypeHelper
    implements TypeHelper
{
    
    
    // ========================================================================
    // Variables
    // ========================================================================
    
    
    protected Model model;
    protected ASTypeFormatter typeFormatter;
    /**
     * Sorted set of recorded names. TreeSet drops duplicates, so each name appears once however
     * often it is added, and getImports returns the names in alphabetical order.
     */
    protected Set<String> imports;
    /**
     * Package of the file being generated. It stays null until setHomePackage is called, and no
     * qualifier equals null, so until then every qualified name is recorded in full.
     */
    protected String homePackage;
    /**
     * Whether generated ActionScript references to communication data types
     * should always be fully qualified.
     */
    protected boolean alwaysFullyQualify = false;


    // ========================================================================
    // Constructors
    // ========================================================================


    protected ASTypeHelper() {
      // intentionally blank
    }


    /**
     * Reads the FullyQualifyReferences item of the ActionScriptGeneration annotation.
     * Boolean.parseBoolean gives false for a missing (null) value or for anything other than a
     * case-insensitive "true", so full qualification is off unless it is asked for.
     */
    public ASTypeHelper(Model model, BuildContext buildContext) {
      this.model = model;
      typeFormatter = new ASTypeFormatter(this, model, buildContext);
      imports = new TreeSet<String>();

      // See if we've been instructed to fully qualify any references to
      // generated communication data types.
      alwaysFullyQualify = Boolean.parseBoolean(model
          .getAnnotationItem("ActionScriptGeneration",
              "FullyQualifyReferences"));
    }
    

    // ========================================================================
    // Methods
    // ========================================================================
    

    /**
     * Same as {@link #isUnboxedType(Type)}.
     */
    public boolean isASUnboxedType(Type type) {
        return isUnboxedType(type);
    }
    
    
    /**
     * @see fiber.gen.api.TypeHelper#isUnboxedType(fiber.core.api.type.Type)
     */
    public boolean isUnboxedType(Type type) {
        // Numeric types and any subtype of the model's base boolean type count as unboxed; every
        // other type does not.
        return type.isNumericType() || type.isSubtypeOf(model.getBaseTypes().getBooleanType());
    }
    
    
    /** 
     * @see fiber.gen.api.TypeHelper#format(fiber.core.api.type.Type)
     */
    public String format(Type type) {
      // accept returns Object, so the formatter's result is cast to String.
      return (String) type.accept(typeFormatter);
    }
    

    /**
     * @see fiber.gen.api.TypeHelper#getImports()
     */
    public Collection<String> getImports() {
        // Returns a copy, so a caller may iterate or change it without touching the helper's own
        // set.
        return new TreeSet<String>(imports);
    }
    

    /**
     * @see fiber.gen.api.TypeHelper#clearImports()
     */
    public void clearImports() {
        imports.clear();
    }


    /**
     * @see fiber.gen.api.TypeHelper#addImport(java.lang.String, boolean)
     */
    public String addImport(String qualifiedName, boolean alwaysReturnQualified) {
      String unqualified = NameUtil.unqualify(qualifiedName);
      String packageName = NameUtil.qualifier(qualifiedName);
      // A name whose qualifier is empty or equals the home package is recorded unqualified; any
      // other name is recorded in full.
      if (!packageName.equals("") && !packageName.equals(homePackage)) {
        imports.add(qualifiedName);
      } else {
        imports.add(unqualified);
      }

      // The returned form does not depend on what was recorded: with alwaysReturnQualified true, a
      // home-package type still comes back fully qualified.
      if (alwaysReturnQualified) {
        return qualifiedName;
      }
      else {
        return unqualified;
      }
    }
    

    /**
     * @see fiber.gen.api.TypeHelper#addImport(java.lang.String)
     */
    public String addImport(String qualifiedName)
    {
        // Uses the model-wide FullyQualifyReferences setting, read in the constructor, to choose
        // the returned form.
        return addImport(qualifiedName, this.alwaysFullyQualify);
    }


    public String getHomePackage() {
      return homePackage;
    }


    public void setHomePackage(String homePackage) {
      this.homePackage = homePackage;
    }
}
