package fiber.gen.java;

import fiber.core.api.Model;
import fiber.core.api.type.Type;
import fiber.core.impl.type.base.BaseTypesImpl;
import fiber.core.util.NameUtil;
import fiber.gen.api.TypeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Resolves model types to Java source names and collects the imports a generated file needs.
 * Import state builds up across calls until clearImports is called.
 */
public class JavaTypeHelper implements TypeHelper {
	/**
	 * the model
	 */
	protected final Model model;
	/**
	 * Tool for formatting java types
	 */
	protected JavaTypeFormatter typeFormatter;
	/**
	 * Map of Type Names to FQ names which we need to import.
	 */
	protected final Map<String, String> imports;
	/**
	 * package name representing the/a home package for the current module
	 */
	protected String homePackage;
	/**
	 * if true, complex types will be generated as parameterized
	 */
	protected boolean useGenerics;

	/**
	 * Sole constructor creates a new instance for the given <code>Model</code>.
	 * 
	 * @param model an instance of a <code>Model</code>
	 */
	public JavaTypeHelper(Model model) {
		this.model = model;
		typeFormatter = new JavaTypeFormatter(this, model, null);
		// Keyed by simple name, so only one qualified name can hold a given simple name; later
		// names with the same simple name are returned qualified instead of imported.
		imports = new TreeMap<String, String>();
	}

	/**
	 * Same as {@link #isUnboxedType(Type)}.
	 * 
	 * @param type a <code>Type</code>
	 * @return true for numeric, boolean and char types; false otherwise
	 */
	public boolean isJavaUnboxedType(Type type) {
		return isUnboxedType(type);
	}

	/**
	 * True for numeric, boolean and char types and their subtypes. These are also the types for
	 * which formatDefaultValue gives a literal other than "null".
	 */
	public boolean isUnboxedType(Type type) {
		return type.isNumericType() || type.isSubtypeOf(BaseTypesImpl.getInstance().getBooleanType())
				|| type.isSubtypeOf(BaseTypesImpl.getInstance().getCharType());
	}

	/**
	 * {@inheritDoc}
	 */
	public String formatBoxed(Type type) {
		// Boxed mode is on only for this call; later format calls produce unboxed names again.
		typeFormatter.setUseBoxed(true);
		String s = format(type);
		typeFormatter.setUseBoxed(false);
		return s;
	}

	/**
	 * {@inheritDoc}
	 */
	public String format(Type type) {
		// the type formatter takes care of everything. We simply accept the
		// type as a visitor and let the visit*() methods do all of the work.
		return (String) type.accept(typeFormatter);
	}

	/**
	 * Return the imports that have been created due to calls to {@link #addImport(String , boolean)}.
	 * 
	 * @return the imports that have been created due to calls to <code>addImport</code>.
	 */
	public Collection<String> getImports() {
		// import names are kept in a Map so that duplicates will be
		// automatically filtered out.
		List<String> result = new ArrayList<String>();
		// The values are qualified names and the keys are simple names, so each simple name adds
		// at most one import.
		result.addAll(imports.values());
		// sort produces a deterministic ordering
		Collections.sort(result);
		return result;
	}

	/**
	 * Reset imports that have been created due to calls to {@link #addImport(String , boolean)}.
	 */
	public void clearImports() {
		imports.clear();
	}

	/**
	 * <p>Register <code>qualifiedName</code> as an import if needed and return the name to use
	 * in the output. Names with an empty package or in the current home package are never
	 * registered. Otherwise the name is registered unless another name already owns the same
	 * simple name, in which case the qualified name is returned.</p>
	 * 
	 * @param qualifiedName the full name of type to add to the output file as
	 *            an import
	 * @param alwaysReturnQualified if <code>true</code> the qualified name is always returned
	 * @return either the fully qualified or simple class name from the given
	 *         qualifiedName
	 */
	public String addImport(String qualifiedName, boolean alwaysReturnQualified) {
		String unqualified = NameUtil.unqualify(qualifiedName);
		String packageName = NameUtil.qualifier(qualifiedName);

		// the name is either empty or equal to the current package; we
		// simply return the short name if we are returning short import names.
		if ("".equals(packageName) || packageName.equals(homePackage)) {
			return alwaysReturnQualified ? qualifiedName : unqualified;
		}

		// The value is whichever qualified name claimed this simple name first.
		String aliasOwner = imports.get(unqualified);
		if (aliasOwner != null) {
			// another entity has already aliased the same simple name. Evaluate
			// whether the current entity is the owner of the given alias. If
			// it is the the owner of the alias then it is ok to use the alias.
			// if its ok to use the alias then return it; otherwise we
			// return the full name.
			if (aliasOwner.equals(qualifiedName) && !alwaysReturnQualified) {
				return unqualified;
			}
			// A different type already owns this simple name, so the full name keeps the output
			// unambiguous.
			return qualifiedName;
		}

		// This is the first claim on the simple name. It is recorded even when the qualified name
		// is returned, so later calls for the same type can get the short name.
		imports.put(unqualified, qualifiedName);
		return alwaysReturnQualified ? qualifiedName : unqualified;
	}

	public String getHomePackage() {
		return homePackage;
	}

	public void setHomePackage(String homePackage) {
		// May be null; then only names with an empty package skip registration.
		this.homePackage = homePackage;
	}

	/**
	 * Set whether or not the type formatter should format signatures with
	 * variable-length syntax, that is <code>int... value</code> instead of
	 * <code>int[] value</code>.
	 * 
	 * @param varargs a <code>boolean</code> indicating whether or not to use varargs syntax when formatting
	 *            method signatures.
	 */
	public void setSignatureIsVariableLength(boolean varargs) {
		typeFormatter.setSignatureIsVariableLength(varargs);
	}
	
	/**
	 * Returns Java source text for a zero value, checked in order: numeric, boolean, char. Every
	 * other type is treated as a reference and gets "null". Char gives a space literal.
	 */
	public String formatDefaultValue(Type type) {
		if (type.isNumericType()) {
			return "0";
		} else if (type.isSubtypeOf(BaseTypesImpl.getInstance().getBooleanType())) {
			return "false";
		} else if (type.isSubtypeOf(BaseTypesImpl.getInstance().getCharType())) {
			return "' '";
		} else {
			return "null";
		}
	}

	public boolean isUseGenerics() {
		return useGenerics;
	}

	/**
	 * The flag is kept here and also forwarded to the formatter. Set it only through this method
	 * so the two stay the same.
	 */
	public void setUseGenerics(boolean useGenerics) {
		this.useGenerics = useGenerics;
		this.typeFormatter.setUseGenerics(useGenerics);
	}
	
}
