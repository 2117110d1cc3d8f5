package fiber.gen.java;

import fiber.core.api.Model;

/**
 * JavaTypeHelper that writes every class name fully qualified, e.g. "java.lang.String", and so
 * records no imports.
 */
public class FullyQualifiedTypeHelper extends JavaTypeHelper {

    public FullyQualifiedTypeHelper(Model model) {
        super(model);
    }

    @Override
    public String addImport(String qualifiedName, boolean alwaysReturnQualified) {
        return qualifiedName;
    }
}
