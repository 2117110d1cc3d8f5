/*
 * Generates a set of ActionScript service class files for one structured type whose
 * ServerProperties ServerType is LCDS or LCDS-introspected. generate validates the model, then
 * runs ASClassGenerator instances in a fixed order: an optional interface, then a base class, then
 * a subclass. Each generator is built fresh from this task's model, type, package map, build
 * context, template path and context variables. Each one routes getTypeHelper back to this class,
 * so one override here changes all three. After each generator succeeds, its possible and actual
 * output paths are added to this type's file sets, and the first failure ends the run with false.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.gen.as.ASClassGenerator;
import fiber.gen.as.ASTypeHelper;
import fiber.gen.common.AbstractStructuredTypeGeneratorTask;
import fiber.gen.util.GenerationUtils;
import fiber.tools.annotations.ClientSideValidator;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Generates a group of code files to support a DataManagementService interface for an entity.
 */
public class ASDataManagementServiceGenerator extends AbstractStructuredTypeGeneratorTask
{

    public static final String AdobePatentID_B1086 = "AdobePatentID=\"B1086\"";

    public ASDataManagementServiceGenerator()
    {
        super();
    }

    /**
     * @param model    The Model that contains the structured type to be generated
     * @param type     The StructuredType that is the source of the generation
     */
    public ASDataManagementServiceGenerator(Model model, StructuredType type)
    {
        super(model, type);
    }

    /**
     * Enforce that this is only set to a type with an LCDS ServerType
     */
    @Override
    public void setStructuredType(StructuredType type)
    {
        // The previous type is kept so that a rejected type can be rolled back.
        StructuredType oldValue = this.type;
        // The superclass assigns the field before the check, so a rejected type is briefly
        // installed and then undone below.
        super.setStructuredType(type);

        String serverType = type.getAnnotationItem("ServerProperties", "ServerType");
        // Exactly these two strings are accepted, with case mattering; a missing item is rejected.
        if (serverType != null && (serverType.equals("LCDS") || serverType.equals("LCDS-introspected")))
            return;

        // The old type is restored before throwing, so a failed call leaves the task as it was.
        this.type = oldValue;
        throw new IllegalArgumentException("only an LCDS backed type may be the source for an implicit service");
    }

    /**
     * Generate files representing this version of the type into the given path.
     */
    @Override
    public boolean generate(String path, Set<String> outputFileSet)
    {
        // The superclass's boolean result is not used here; the outcome comes only from the steps
        // that follow.
        super.generate(path, outputFileSet);

        // Check model and short circuit for suppressions
        String suppress = type.getAnnotationItem("ActionScriptGeneration", "SuppressServiceGeneration");
        // parseBoolean is true only for "true" in any case, so null or any other text lets
        // generation go on. Suppression counts as success even though no files are written.
        if (Boolean.parseBoolean(suppress))
            return true;

        // Check for validation errors
        if (!validateModel())
            // TODO: Should we emit a message?
            return false;

        // A configured outputPath takes the place of the path passed in for all three generators.
        if (outputPath != null)
            path = outputPath;

        lastOutputPath = null;
        // Paths are added straight into these sets, which are keyed by this type in the two maps.
        Set<String> potentialFileSet = GenerationUtils.getFileSetForKeyName(getPotentiallyGeneratedFilesMap(), type);
        Set<String> fileSet = GenerationUtils.getFileSetForKeyName(getGeneratedFilesMap(), type);

        // Generate the interface class if requested
        if (generateInterfaces)
        {
            ASClassGenerator interfaceGenerator = getInterfaceGenerator();
            // Failure returns at once, and any paths recorded by earlier generators stay in the
            // sets.
            if (!interfaceGenerator.generate(getInterfaceOutputPath(path)))
                return false;

            // The possible path is recorded even when no file was written, as when an existing
            // file is kept.
            if (interfaceGenerator.getPotentialGeneratedFilePath() != null)
            {
                potentialFileSet.add(interfaceGenerator.getPotentialGeneratedFilePath());
            }
            if (interfaceGenerator.getLastGeneratedFilePath() != null)
            {
                fileSet.add(interfaceGenerator.getLastGeneratedFilePath());
            }
        }

        // Generate the base class
        ASClassGenerator baseClassGenerator = getBaseClassGenerator();
        if (!baseClassGenerator.generate(getBaseClassOutputPath(path)))
            return false;

        if (baseClassGenerator.getPotentialGeneratedFilePath() != null)
        {
            potentialFileSet.add(baseClassGenerator.getPotentialGeneratedFilePath());
        }
        if (baseClassGenerator.getLastGeneratedFilePath() != null)
        {
            fileSet.add(baseClassGenerator.getLastGeneratedFilePath());
        }

        // Generate the sub class
        ASClassGenerator subClassGenerator = getSubClassGenerator();
        if (!subClassGenerator.generate(getSubClassOutputPath(path)))
            return false;

        if (subClassGenerator.getPotentialGeneratedFilePath() != null)
        {
            potentialFileSet.add(subClassGenerator.getPotentialGeneratedFilePath());
        }
        if (subClassGenerator.getLastGeneratedFilePath() != null)
        {
            fileSet.add(subClassGenerator.getLastGeneratedFilePath());
        }
        // Every entry in the generated-files map is copied into the caller's set, not only this
        // type's entries.
        if (outputFileSet != null)
        {
            GenerationUtils.flattenOutputMapIntoSet(getGeneratedFilesMap(), outputFileSet);
        }

        return true;
    }

    protected ASClassGenerator getInterfaceGenerator()
    {
        // The anonymous subclass sends type-helper creation back to this class, so its
        // contextType-aware helper is used.
        ASClassGenerator gen = new DataManagementServiceInterfaceGenerator(model, type, packageMap, buildContext)
        {
            @Override
            public ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType)
            {
                return ASDataManagementServiceGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
            }
        };
        gen.setTemplatePath(templatePath);
        // Context variables are copied when the generator is built, so later additions here do not
        // reach a generator that already exists.
        for (Map.Entry<String, Object> me : contextVariables.entrySet())
            gen.addContextVariable(me.getKey(), me.getValue());
        return gen;
    }

    protected ASClassGenerator getBaseClassGenerator()
    {
        ASClassGenerator gen = new DataManagementServiceSuperGenerator(model, type, packageMap, buildContext)
        {
            @Override
            public ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType)
            {
                return ASDataManagementServiceGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
            }
        };

        gen.setTemplatePath(templatePath);
        for (Map.Entry<String, Object> me : contextVariables.entrySet())
            gen.addContextVariable(me.getKey(), me.getValue());
        return gen;
    }

    /**
     * This is a hook for subclasses; by default the base class is written under the same root
     * path.
     */
    protected String getBaseClassOutputPath(String originalPath)
    {
        return originalPath;
    }

    protected ASClassGenerator getSubClassGenerator()
    {
        ASClassGenerator gen = new DataManagementServiceChildGenerator(model, type, packageMap, buildContext)
        {
            @Override
            public ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType)
            {
                return ASDataManagementServiceGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
            }
        };
        gen.setTemplatePath(templatePath);
        for (Map.Entry<String, Object> me : contextVariables.entrySet())
            gen.addContextVariable(me.getKey(), me.getValue());
        return gen;
    }

    protected String getSubClassOutputPath(String originalPath)
    {
        return originalPath;
    }

    /**
     * Errors are counted only between push and pop, so the validator must be registered and the
     * model resolved inside that window. The method returns true only when nothing was reported
     * during it.
     */
    private boolean validateModel()
    {
        // Attach the client side validator if it's not already
        // TODO: Should we attach it or simply require that it is attached?
        if (model.getAnnotationValidator("fiber.tools.annotations.ClientSideValidator") == null)
            model.registerAnnotationValidator(new ClientSideValidator());
        buildContext.pushErrorCount();

        // Resolve the model if it hasn't been done already
        if (!model.isResolved())
            model.resolve(buildContext, false);

        return buildContext.popErrorCount() == 0;
    }

    /**
     * New generators are built only to ask for their template names, in the same order and under
     * the same interface condition as generate.
     */
    public String[] getTemplateNames(boolean includeClassPackageInPath)
    {
        ArrayList<String> result = new ArrayList<String>();

        if (generateInterfaces)
            result.add(getInterfaceGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getBaseClassGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getSubClassGenerator().getTemplateName(includeClassPackageInPath));

        return result.toArray(new String[result.size()]);
    }

    protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType)
    {
        // contextType lets the formatter fully qualify a type whose name matches a property of the
        // context type. It also qualifies every type when the model's FullyQualifyReferences item
        // is "true".
        ASTypeHelper typeHelper = new ASServiceGenTypeHelper(model, buildContext, packageMap, contextType);
        return typeHelper;
    }
}
