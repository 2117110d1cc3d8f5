package fiber.gen.as;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.as.utils.ASGenerationUtils;
import fiber.gen.as.wrapper.ASServiceGenTypeHelper;
import fiber.gen.freemarker.FreemarkerStructuredTypeGenerator;
import fiber.tools.annotations.ClientSideValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * ASClassGenerator is a FreemarkerGenerator that produces ActionScript classes from Freemarker templates.
 * <p>
 * ASClassGenerator populates a freemarker context with the variables listed below. You can add your own variables by calling
 * addContextVariable() on the instance.
 * </p>
 * <h5>Default context variables</h5>
 * <dl>
 * <dt>packageMap:</dt>
 * <dd>References the package map passed to the generator</dd>
 * <dt>typeHelper:</dt>
 * <dd>Contains the basic ASTypeHelper whose "forming type" is type.</dd>
 * <dt>termFormatter:</dt>
 * <dd>Contains an ASTermFormatter built on the generator's type helper.</dd>
 * <dt>modelInternalTermFormatter:</dt>
 * <dd>Contains an ModelInternalASTermFormatter built on the generator's type helper.</dd>
 * <dt>validationTermFormatterFactory:</dt>
 * <dd>Contains an ValidationTermFormatterFactory built on the generator's type helper.</dd>
 * <dt>util:</dt>
 * <dd>Generation utils that make it easier to work with the TypeHelper.</dd>
 * </dl>
 */
public class ASClassGenerator extends FreemarkerStructuredTypeGenerator {

    /**
     * The package map that this generator will rely on for package resolution
     */
    protected Map<String, String> packageMap;

    /**
     * The filename to which to write this generation.
     */
    protected String filename;

    /**
     * Whether an existing target file should be overwritten.
     */
    protected boolean overwrite = true;

    /**
     * Generation utils that assist the generator
     */
    protected ASGenerationUtils asGenerationUtils;

    /**
     * Constructs this generator with null values. The user must set the structured type, model, and whatnot themselves.
     */
    public ASClassGenerator() {
        this(null, null, null, null);
    }

    /**
     * Constructs this generator with the given parameters. A null model or type is not set on this generator.
     * 
     * @param model the model
     * @param type the type
     * @param packageMap the package map
     * @param buildContext the build context
     * @see #setModel
     * @see #setStructuredType
     * @see #setPackageMap
     */
    public ASClassGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext) {
        // Whether a null build context is accepted depends on the superclass.
        super(buildContext);

        // setModel runs setupHelpers, which returns early here because packageMap is still null.
        // That early return is what keeps the still-null asGenerationUtils from being used.
        if (model != null) {
            setModel(model);
        }

        if (type != null) {
            setStructuredType(type);
        }

        // Must be created before setPackageMap, which builds the helpers and hands the type helper
        // to these utils.
        this.asGenerationUtils = new ASGenerationUtils();
        setPackageMap(packageMap);

        addContextVariable("util", this.asGenerationUtils);
    }

    /**
     * Sets the model on this instance. Also sets up the helpers.
     * 
     * @param model
     */
    @Override
    public void setModel(Model model) {
        // The helpers hold the model, so they are rebuilt whenever it changes.
        super.setModel(model);
        setupHelpers();
    }

    /**
     * Sets the package map for this generator. The package map is used for all name resolution performed by this generator.
     * 
     * @param packageMap the package map this generator will use.
     * 
     * @see ASGenerationUtils
     */
    public void setPackageMap(Map<String, String> packageMap) {
        // A null map is still published to the template context; the helpers are then left as they
        // were.
        this.packageMap = packageMap;

        addContextVariable("packageMap", packageMap);
        setupHelpers();
    }

    /**
     * Returns the package map this generator is currently using to resolve package names.
     * 
     * @return the package map this generator is using.
     * 
     * @see ASGenerationUtils
     */
    public Map<String, String> getPackageMap() {
        return packageMap;
    }

    /**
     * Sets the name of the file into which this generator will write ActionScript code. The file is placed in the directory derived
     * from the type's package.
     * 
     * @param filename the file name alone (no path) for the ActionScript file.
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Sets whether or not an existing file should be overwritten by this generator. If overwrite is set to false and the file exists,
     * generation of that file is skipped.
     * 
     * @param overwrite flag indicating whether or not to overwrite an existing Value Class
     */
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * Registers the client side validator only if none is registered yet, so that resolution
     * checks those annotations. Returns true only when resolving adds no errors between the push
     * and the pop. A model that is already resolved is not resolved again.
     */
    protected boolean validateModel() {
        // Right here, we're resolving the model
        if (model.getAnnotationValidator("fiber.tools.annotations.ClientSideValidator") == null) {
            model.registerAnnotationValidator(new ClientSideValidator());
        }
        buildContext.pushErrorCount();
        if (!model.isResolved()) {
            model.resolve(buildContext, false);
        }
        return (buildContext.popErrorCount() == 0);
    }

    /**
     * Turns the type's package into a directory path, e.g. "app.model.vo" becomes "app/model/vo".
     */
    protected String getPackagePrefix(Map<String, String> packageMap) {
        String packageName = packageMap.get(type.getName());
        packageName = StringUtils.replaceChars(packageName, '.', '/');
        return packageName;
    }

    public boolean generate(String path) {
        if (!validateModel()) {
            return false;
        }
        // The map is built only after validation, so the model is resolved by then.
        if (packageMap == null) {
            setPackageMap(ASGenerationUtils.buildPackageMap(model, "ActionScriptGeneration"));
        }

        try {
            String packagePrefix = getPackagePrefix(packageMap);
            // E.g. "out" plus "app/model/vo" gives "out/app/model/vo".
            path = path + "/" + packagePrefix;
            File outputPath = new File(path);

            if (!outputPath.exists()) {
                // A failed mkdirs only warns; opening the file below will then throw, and that is
                // reported as an I/O error.
                if (!outputPath.mkdirs()) {
                    buildContext.warn("Unable to create directory {0}", new Object[]{outputPath.getPath()});
                }
            }

            File classfile = new File(path, filename);

            // Always assume we're clearing the last generated path
            this.lastGeneratedFilePath = null;
            // Relative to the base path, e.g. "app/model/vo/Person.as". It is recorded even when
            // the file is later skipped.
            this.potentialGeneratedFilePath = packagePrefix + "/" + filename;

            // The existing file is kept and counted as success, but lastGeneratedFilePath stays
            // null.
            if (!this.overwrite && classfile.exists()) {
                return true;
            }

            // The encoding is set explicitly so that output does not depend on the platform
            // default charset.
            Writer baseWriter = new OutputStreamWriter(new FileOutputStream(classfile), Charset.forName("UTF-8"));
            try {
                boolean success = generate(baseWriter);
                if (!success) {
                    // The freemarker generation is broken -- we considered it
                    // best to clean it up
                    if (!this.overwrite && classfile.exists()) {
                        baseWriter.close();
                        if (!classfile.delete()) {
                            // At least we tried
                            buildContext.warn("Unable to delete failed file {0}", new Object[]{classfile.getPath()});
                        }
                    }

                    return false;
                }
            }
            finally {
                baseWriter.close();
            }

            // Only reached after the template succeeded and the writer was closed.
            this.lastGeneratedFilePath = this.potentialGeneratedFilePath;
        }
        catch (IOException e) {
            buildContext.error("An I/O exception occurred during value object generation for type \"{0}\".  Error: \"{1}\"",
                    new Object[]{type.getName(), e.toString()});
            return false;
        }
        return true;
    }

    protected void setupHelpers() {
        // The helpers need both the model and the package map; this runs again
        // whenever either of them is set.

        if (model == null || packageMap == null) {
            return;
        }

        // The type helper is built for the current type, so the formatters below all resolve names
        // relative to it.
        ASTypeHelper typeHelper = getTypeHelper(model, buildContext, packageMap, type);
        asGenerationUtils.setTypeHelper(typeHelper);
        addContextVariable("typeHelper", typeHelper);

        ASTermFormatter termFormatter = new ASTermFormatter(typeHelper, model, buildContext);
        addContextVariable("termFormatter", termFormatter);

        ModelInternalASTermFormatter modelInternalTermFormatter = new ModelInternalASTermFormatter(typeHelper, model, buildContext);
        addContextVariable("modelInternalTermFormatter", modelInternalTermFormatter);

        ValidationTermFormatterFactory validationTermFormatterFactory = new ValidationTermFormatterFactory(typeHelper, model,
                buildContext);
        addContextVariable("validationTermFormatterFactory", validationTermFormatterFactory);
    }

    protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap,
            StructuredType contextType) {
        return new ASServiceGenTypeHelper(model, buildContext, packageMap, contextType);
    }
}
