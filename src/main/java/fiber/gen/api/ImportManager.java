package fiber.gen.api;

import java.util.Collection;

/**
 * Collects the imports needed by generated source and decides whether a name is written qualified.
 */
public interface ImportManager {
    /**
     * Records the import for the qualified name if needed, and returns the name to write in the output.
     *
     * @param qualifiedName the full name of the type
     * @param alwaysReturnQualified if true the qualified name is returned
     * @return the qualified or simple name
     */
    String addImport(String qualifiedName, boolean alwaysReturnQualified);

    /**
     * Same as addImport(qualifiedName, false) unless the implementation has its own default.
     */
    default String addImport(String qualifiedName) {
        return addImport(qualifiedName, false);
    }

    /**
     * Returns the imports recorded so far.
     */
    Collection<String> getImports();

    /**
     * Forgets the imports recorded so far.
     */
    void clearImports();
}
