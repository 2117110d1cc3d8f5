/*
 * Generates the ActionScript files for one structured type by running an interface generator (only
 * when generateInterfaces is set), then a base-class generator, a child-class generator and a
 * metadata generator, in that order. When generateReferencedServices is set, it also runs a
 * service wrapper generator for each service the type depends on. Every factory method builds a
 * fresh generator that shares this object's template path and context variables. Each one routes
 * its type-helper lookup back to getTypeHelper, so overriding that one method changes all
 * sub-generators. The first sub-generator that fails stops the run with false; getTemplateNames
 * lists the same templates without generating anything.
 */
package fiber.gen.as.vo;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.gen.as.ASClassGenerator;
import fiber.gen.as.ASTypeHelper;
import fiber.gen.as.wrapper.ASServiceGenTypeHelper;
import fiber.gen.as.wrapper.ASServiceWrapperGenerator;
import fiber.gen.common.AbstractStructuredTypeGeneratorTask;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ASValueObjectGenerator extends AbstractStructuredTypeGeneratorTask {
    public static final String AdobePatentID_B1056 = "AdobePatentID=\"B1056\"";

    /**
     * Defaults to true; when false, generate skips the wrapper loop, but getTemplateNames still
     * lists the wrapper templates.
     */
    protected boolean generateReferencedServices = true;

    public ASValueObjectGenerator() {
    }

    public ASValueObjectGenerator(Model model, StructuredType type) {
        super(model, type);
    }

    /**
     * super.generate always runs first, even for a type whose generation is suppressed below.
     */
    public boolean generate(String path, Set<String> outputFileSet) {
        super.generate(path, outputFileSet);

        //Check if this type is to be suppressed
        String suppress = type.getAnnotationItem("ActionScriptGeneration", "SuppressTypeGeneration");
        // parseBoolean gives false for a null or missing annotation and for anything other than
        // "true" (in any case), so the default is to generate. Suppression still returns true, so
        // callers treat it as success.
        if(Boolean.parseBoolean(suppress)) {
            return true;//Done with this type - not generating anything for this type;
        }

        // An outputPath configured on this task replaces the caller's path, and lastOutputPath
        // keeps whichever path is actually used.
        if (outputPath != null) {
            path = outputPath;
        }
        lastOutputPath = path;

        // Paths are collected in two sets for this type: the path each generator reports as
        // potential, and the path of the file it last generated.
        Set<String> potentialFileSet = GenerationUtils.getFileSetForKeyName(getPotentiallyGeneratedFilesMap(),
            type);
        Set<String> fileSet = GenerationUtils.getFileSetForKeyName(getGeneratedFilesMap(), type);

        if (generateInterfaces) {
            ASClassGenerator interfaceGenerator = getInterfaceGenerator();
            // A false result returns at once, so the later generators never run, while paths
            // already added by earlier generators stay recorded.
            if (!interfaceGenerator.generate(getInterfaceOutputPath(path))) {
                return false;
            }

            // Null paths are skipped so that the sets hold only real paths; the same check repeats
            // after each generator below.
            if (interfaceGenerator.getPotentialGeneratedFilePath() != null) {
                potentialFileSet.add(interfaceGenerator.getPotentialGeneratedFilePath());
            }

            if (interfaceGenerator.getLastGeneratedFilePath() != null) {
                fileSet.add(interfaceGenerator.getLastGeneratedFilePath());
            }
        }

        ASClassGenerator baseClassGenerator = getBaseClassGenerator();
        if (!baseClassGenerator.generate(getBaseClassOutputPath(path))) {
            return false;
        }

        if (baseClassGenerator.getPotentialGeneratedFilePath() != null) {
            potentialFileSet.add(baseClassGenerator.getPotentialGeneratedFilePath());
        }

        if (baseClassGenerator.getLastGeneratedFilePath() != null) {
            fileSet.add(baseClassGenerator.getLastGeneratedFilePath());
        }

        ASClassGenerator subClassGenerator = getSubClassGenerator();
        if (!subClassGenerator.generate(getSubClassOutputPath(path))) {
            return false;
        }

        if (subClassGenerator.getPotentialGeneratedFilePath() != null) {
            potentialFileSet.add(subClassGenerator.getPotentialGeneratedFilePath());
        }

        if (subClassGenerator.getLastGeneratedFilePath() != null) {
            fileSet.add(subClassGenerator.getLastGeneratedFilePath());
        }

        ASClassGenerator modelTypeGenerator = getModelTypeGenerator();
        if (!modelTypeGenerator.generate(getModelTypeClassOutputPath(path))) {
            return false;
        }

        if (modelTypeGenerator.getPotentialGeneratedFilePath() != null) {
            potentialFileSet.add(modelTypeGenerator.getPotentialGeneratedFilePath());
        }

        if (modelTypeGenerator.getLastGeneratedFilePath() != null) {
            fileSet.add(modelTypeGenerator.getLastGeneratedFilePath());
        }

        // Wrappers get the unadjusted path rather than one of the per-kind output path hooks.
        // Their file maps are merged whole into this object's maps instead of being added to the
        // per-type sets.
        if (generateReferencedServices) {
            for (Service service : type.getDependentOnServices()) {
                ASServiceWrapperGenerator wrapperGenerator = getServiceWrapperGenerator(service);
                if (!wrapperGenerator.generate(path)) {
                    return false;
                }

                GenerationUtils.insertSecondMapIntoPrimaryMap(getPotentiallyGeneratedFilesMap(),
                    wrapperGenerator.getPotentiallyGeneratedFilesMap());
                GenerationUtils.insertSecondMapIntoPrimaryMap(getGeneratedFilesMap(),
                    wrapperGenerator.getGeneratedFilesMap());
            }
        }

        // A null outputFileSet is allowed; otherwise it receives the flattened generated-files
        // map, which includes the merged wrapper entries.
        if (outputFileSet != null) {
            GenerationUtils.flattenOutputMapIntoSet(getGeneratedFilesMap(), outputFileSet);
        }

        return true;
    }

    /**
     * Each call builds a new generator. The anonymous subclass forwards getTypeHelper to the
     * enclosing instance. Context variables are copied when the generator is built, so variables
     * added afterwards do not reach it. The three factories below follow the same pattern.
     */
    protected ASClassGenerator getInterfaceGenerator() {
        ASClassGenerator gen = new InterfaceGenerator(model, type, packageMap, buildContext) {
            protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType type) {
                return ASValueObjectGenerator.this.getTypeHelper(model, buildContext, packageMap, type);
            }
        };
        gen.setTemplatePath(templatePath);

        for (Iterator mit = contextVariables.entrySet().iterator(); mit.hasNext();) {
            Map.Entry me = (Map.Entry)mit.next();
            gen.addContextVariable((String)me.getKey(), me.getValue());
        }

        return gen;
    }

    protected ASClassGenerator getBaseClassGenerator() {
        ASClassGenerator gen = new SuperGenerator(model, type, packageMap, buildContext) {
            protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType type) {
                return ASValueObjectGenerator.this.getTypeHelper(model, buildContext, packageMap, type);
            }
        };
        gen.setTemplatePath(templatePath);

        for (Iterator mit = contextVariables.entrySet().iterator(); mit.hasNext();) {
            Map.Entry me = (Map.Entry)mit.next();
            gen.addContextVariable((String)me.getKey(), me.getValue());
        }

        return gen;
    }

    /**
     * Returns the path unchanged; subclasses can override it to send base classes elsewhere, and
     * the other path hooks work the same way.
     */
    protected String getBaseClassOutputPath(String originalPath) {
        return originalPath;
    }

    protected ASClassGenerator getSubClassGenerator() {
        ASClassGenerator gen = new ChildGenerator(model, type, packageMap, buildContext) {
            protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType type) {
                return ASValueObjectGenerator.this.getTypeHelper(model, buildContext, packageMap, type);
            }
        };
        gen.setTemplatePath(templatePath);

        for (Iterator mit = contextVariables.entrySet().iterator(); mit.hasNext();) {
            Map.Entry me = (Map.Entry)mit.next();
            gen.addContextVariable((String)me.getKey(), me.getValue());
        }

        return gen;
    }

    protected String getSubClassOutputPath(String originalPath) {
        return originalPath;
    }

    protected ASClassGenerator getModelTypeGenerator() {
        ASClassGenerator gen = new MetadataGenerator(model, type, packageMap, buildContext) {
            protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType type) {
                return ASValueObjectGenerator.this.getTypeHelper(model, buildContext, packageMap, type);
            }
        };
        gen.setTemplatePath(templatePath);

        for (Iterator mit = contextVariables.entrySet().iterator(); mit.hasNext();) {
            Map.Entry me = (Map.Entry)mit.next();
            gen.addContextVariable((String)me.getKey(), me.getValue());
        }

        return gen;
    }

    protected String getModelTypeClassOutputPath(String originalPath) {
        return originalPath;
    }

    /**
     * Unlike the class generators, which take the build context and package map in their
     * constructors, the wrapper receives them through setters.
     */
    protected ASServiceWrapperGenerator getServiceWrapperGenerator(Service service) {
        ASServiceWrapperGenerator gen = new ASServiceWrapperGenerator(model, service) {
            protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType type) {
                return ASValueObjectGenerator.this.getTypeHelper(model, buildContext, packageMap, type);
            }
        };
        gen.setTemplatePath(templatePath);
        gen.setBuildContext(buildContext);
        gen.setPackageMap(packageMap);

        for (Iterator mit = contextVariables.entrySet().iterator(); mit.hasNext();) {
            Map.Entry me = (Map.Entry)mit.next();
            gen.addContextVariable((String)me.getKey(), me.getValue());
        }

        return gen;
    }

    public boolean isGenerateReferencedServices() {
        return generateReferencedServices;
    }

    public void setGenerateReferencedServices(boolean generateReferencedServices) {
        this.generateReferencedServices = generateReferencedServices;
    }

    /**
     * Names come out in generation order, with the interface template only when generateInterfaces
     * is set. The service wrapper templates are always appended, whatever
     * generateReferencedServices says.
     */
    public String[] getTemplateNames(boolean includeClassPackageInPath) {
        ArrayList<String> result = new ArrayList<String>();

        if (generateInterfaces) {
            result.add(getInterfaceGenerator().getTemplateName(includeClassPackageInPath));
        }

        result.add(getBaseClassGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getSubClassGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getModelTypeGenerator().getTemplateName(includeClassPackageInPath));

        //The service wrapper templates don't depend on a particular service, so none is passed
        String[] serviceTemplates = getServiceWrapperGenerator(null).getTemplateNames(includeClassPackageInPath);
        result.addAll(Arrays.asList(serviceTemplates));

        return result.toArray(new String[result.size()]);
    }

    /**
     * The default helper is an ASServiceGenTypeHelper, which every sub-generator and wrapper uses
     * through the forwarding overrides.
     */
    protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap,
            StructuredType type) {
    	return new ASServiceGenTypeHelper(model, buildContext, packageMap, type);
    }

}
