package fiber.gen.freemarker;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.api.TemplateGenerator;
import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.FileTemplateLoader;
import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;
import freemarker.template.TemplateNotFoundException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the generators that fill one FreeMarker template.
 * <p>
 * A template is looked up by its bare name in the template path directory when one is set and the
 * file is there, else on the classpath in the folder of the generator class's package (for example
 * "fiber/gen/as/vo/ASValueObjectSuper.ftl"). Templates are read as UTF-8.
 * </p>
 * <p>
 * The data model holds the context variables plus "model"; subclasses add their subject.
 * </p>
 */
public abstract class FreemarkerGenerator implements TemplateGenerator {

    /** Receives the errors and warnings of generation; never null. */
    protected BuildContext buildContext;

    protected Model model;

    /** Name of the template file, relative to the template folder. */
    protected String templateName;

    /** Directory holding custom templates, or null to use the classpath only. */
    protected String templatePath;

    /** Relative path of the file written by the last successful generation, else null. */
    protected String lastGeneratedFilePath;

    /** Relative path of the file the last generation wrote or would have written. */
    protected String potentialGeneratedFilePath;

    /** Variables passed to the template; later values replace earlier ones. */
    protected final Map<String, Object> contextVariables = new HashMap<String, Object>();

    /** Built on first use and dropped when the template path changes. */
    private Configuration configuration;

    /**
     * Only assigns fields, so subclasses set names and paths after calling it.
     *
     * @param buildContext the build context, or null for a new BuildContextImpl
     */
    protected FreemarkerGenerator(BuildContext buildContext) {
        this.buildContext = (buildContext != null) ? buildContext : new BuildContextImpl();
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public BuildContext getBuildContext() {
        return buildContext;
    }

    /**
     * A null context is replaced by a new BuildContextImpl.
     */
    public void setBuildContext(BuildContext buildContext) {
        this.buildContext = (buildContext != null) ? buildContext : new BuildContextImpl();
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * Returns the template name, prefixed with the generator class's package as a path when asked,
     * e.g. "fiber/gen/java/service/JavaServiceChild.ftl".
     */
    public String getTemplateName(boolean includeClassPackageInPath) {
        if (includeClassPackageInPath) {
            return getClassPackagePath() + "/" + templateName;
        }
        return templateName;
    }

    public String[] getTemplateNames(boolean includeClassPackageInPath) {
        return new String[]{getTemplateName(includeClassPackageInPath)};
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
        this.configuration = null;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void addContextVariable(String name, Object value) {
        contextVariables.put(name, value);
    }

    public String getLastGeneratedFilePath() {
        return lastGeneratedFilePath;
    }

    public String getPotentialGeneratedFilePath() {
        return potentialGeneratedFilePath;
    }

    /**
     * Fills the template into the writer, which is flushed but not closed. A missing template or a
     * template error is reported to the build context and gives false.
     */
    public boolean generate(Writer out) {
        if (templateName == null) {
            buildContext.error("No template is set for generator {0}.", new Object[]{getClass().getName()});
            return false;
        }
        try {
            Template template = getConfiguration().getTemplate(templateName);
            Map<String, Object> data = new HashMap<String, Object>(contextVariables);
            populateDataModel(data);
            template.process(data, out);
            out.flush();
            return true;
        }
        catch (TemplateNotFoundException e) {
            buildContext.error("Unable to find template \"{0}\" (template path: {1}).",
                    new Object[]{getTemplateName(templatePath == null), String.valueOf(templatePath)});
        }
        catch (TemplateException e) {
            buildContext.error("Error in template \"{0}\": {1}", new Object[]{templateName, e.getMessage()});
        }
        catch (IOException e) {
            buildContext.error("An I/O exception occurred while generating from template \"{0}\": {1}",
                    new Object[]{templateName, e.toString()});
        }
        return false;
    }

    /**
     * Writes the template's output to path/packagePath/filename as UTF-8 and records the file's
     * path below the output path. With overwrite off an existing file is kept and generation counts
     * as successful.
     *
     * @param subject names what is generated in an error message
     * @return false when the template or the file could not be written
     */
    protected boolean generateFile(String path, String packagePath, String filename, boolean overwrite,
            String subject) {
        File outputPath = new File(path + "/" + packagePath);
        if (!outputPath.exists() && !outputPath.mkdirs()) {
            buildContext.warn("Unable to create directory {0}", new Object[]{outputPath.getPath()});
        }

        File classfile = new File(outputPath, filename);
        lastGeneratedFilePath = null;
        potentialGeneratedFilePath = packagePath + "/" + filename;
        if (!overwrite && classfile.exists()) {
            return true;
        }
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(classfile), Charset.forName("UTF-8"));
            try {
                if (!generate(writer)) {
                    // Only a file created by this run is removed, once it is closed.
                    writer.close();
                    if (!overwrite && classfile.exists() && !classfile.delete()) {
                        buildContext.warn("Unable to delete failed file {0}", new Object[]{classfile.getPath()});
                    }
                    return false;
                }
            }
            finally {
                writer.close();
            }
        }
        catch (IOException e) {
            buildContext.error("An I/O exception occurred during generation for \"{0}\".  Error: \"{1}\"",
                    new Object[]{subject, e.toString()});
            return false;
        }
        lastGeneratedFilePath = potentialGeneratedFilePath;
        return true;
    }

    /**
     * Adds the generator's own objects to the data model; they replace context variables of the same
     * name.
     */
    protected void populateDataModel(Map<String, Object> data) {
        data.put("model", model);
    }

    /**
     * The package of the generator class as a path, e.g. "fiber/gen/as/vo". Taken from the class
     * name, so anonymous subclasses give their own package.
     */
    protected String getClassPackagePath() {
        String className = getClass().getName();
        int lastDot = className.lastIndexOf('.');
        return (lastDot < 0) ? "" : className.substring(0, lastDot).replace('.', '/');
    }

    private Configuration getConfiguration() throws IOException {
        if (configuration == null) {
            TemplateLoader classLoader = new ClassTemplateLoader(getClass(), "/" + getClassPackagePath());
            TemplateLoader loader = classLoader;
            if (templatePath != null) {
                loader = new MultiTemplateLoader(new TemplateLoader[]{new FileTemplateLoader(new File(templatePath)),
                        classLoader});
            }
            Configuration cfg = new Configuration(Configuration.VERSION_2_3_34);
            cfg.setTemplateLoader(loader);
            cfg.setDefaultEncoding("UTF-8");
            cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
            cfg.setLogTemplateExceptions(false);
            configuration = cfg;
        }
        return configuration;
    }
}
