package fiber.gen.java;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.util.StringUtils;
import fiber.gen.freemarker.FreemarkerServiceGenerator;
import fiber.gen.java.utils.JavaServiceGenerationUtils;
import fiber.gen.util.GenerationUtils;

import java.util.Map;

/**
 * Generates one Java source file for a service from a template.
 * <p>
 * Context variables: "util" (JavaServiceGenerationUtils), "typeHelper" (JavaTypeHelper, whose home
 * package is the package of the generated class) and "packageMap" (the JavaGeneration package map).
 * </p>
 */
public class JavaServiceClassGenerator extends FreemarkerServiceGenerator {

    /** Java package of each type and service by name; built at generation when null. */
    protected Map<String, String> packageMap;

    /** Name of the file written, without a path. */
    protected String filename;

    /** Whether an existing file is replaced. */
    protected boolean overwrite = true;

    protected JavaServiceGenerationUtils javaGenerationUtils;

    protected JavaTypeHelper typeHelper;

    /**
     * Any argument may be null, e.g. when the generator is built only to read its template name.
     */
    public JavaServiceClassGenerator(Model model, Service service, Map<String, String> packageMap,
            BuildContext buildContext) {
        super(buildContext);
        this.model = model;
        this.service = service;
        this.javaGenerationUtils = new JavaServiceGenerationUtils();
        setupHelpers();
        setPackageMap(packageMap);
        addContextVariable("util", javaGenerationUtils);
    }

    /**
     * Also rebuilds the type helpers, which hold the model.
     */
    @Override
    public void setModel(Model model) {
        super.setModel(model);
        setupHelpers();
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * With overwrite off an existing file is kept and generation counts as successful.
     */
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * The folder of the generated file below the output path: the service's package, else the model
     * name, with dots turned into slashes.
     */
    protected String getPackagePath() {
        String packageName = packageMap.get(service.getName());
        if (packageName != null) {
            return StringUtils.replaceChars(packageName, '.', '/');
        }
        return StringUtils.replaceChars(model.getName(), '.', '/');
    }

    /**
     * Writes the file to path/package path/filename as UTF-8.
     *
     * @return false when the template or the file could not be written
     */
    public boolean generate(String path) {
        if (packageMap == null) {
            setPackageMap(GenerationUtils.buildPackageMap(model, GenerationUtils.ANNOT_GROUP_JAVA_GEN));
        }
        String packagePath = getPackagePath();
        typeHelper.setHomePackage(packagePath.replace('/', '.'));
        return generateFile(path, packagePath, filename, overwrite, service.getName());
    }

    private void setPackageMap(Map<String, String> packageMap) {
        this.packageMap = packageMap;
        addContextVariable("packageMap", packageMap);
    }

    private void setupHelpers() {
        typeHelper = new JavaTypeHelper(model);
        javaGenerationUtils.setTypeHelper(typeHelper);
        javaGenerationUtils.setFullyQualifiedTypeHelper(new FullyQualifiedTypeHelper(model));
        addContextVariable("typeHelper", typeHelper);
    }
}
