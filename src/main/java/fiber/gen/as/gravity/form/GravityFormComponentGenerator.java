/*
 * Specialises the form component generator for the gravity code generation system. It tags the
 * template context with that system name and builds its package map through a gravity-specific
 * package name resolver.
 */
package fiber.gen.as.gravity.form;

import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.gen.as.form.FormComponentGenerator;
import fiber.gen.as.gravity.GravityASPackageNameResolver;
import fiber.gen.as.utils.ASGenerationUtils;

public class GravityFormComponentGenerator extends FormComponentGenerator {

    private static final String CODE_GENERATION_SYSTEM = "codeGenerationSystem";

    public GravityFormComponentGenerator() {
        this(null, null);
    }

    public GravityFormComponentGenerator(Model model, StructuredType structuredType) {
        super(model, structuredType);
        addContextVariable(CODE_GENERATION_SYSTEM, "gravity");
    }

    @Override
    protected void createPackageMap() {
        // Replaces the inherited package map with one built from the model by the gravity
        // resolver.
        packageMap = ASGenerationUtils.buildPackageMap(new GravityASPackageNameResolver(), model);
    }

}
