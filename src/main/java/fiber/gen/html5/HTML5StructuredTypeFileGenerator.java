package fiber.gen.html5;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.freemarker.FreemarkerStructuredTypeGenerator;
import fiber.gen.html5.service.HTML5ServiceGenTypeHelper;
import fiber.gen.html5.utils.HTML5GenerationUtils;
import fiber.tools.annotations.ClientSideValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * A HTML5StructuredTypeFileGenerator object is responsible for generating the
 * file for a structured type.
 *
 */
public class HTML5StructuredTypeFileGenerator extends FreemarkerStructuredTypeGenerator
{
    /**
     * Map linking entityName -> package
     */
    protected Map<String, String> packageMap;

    /**
     * The name of the file to generate
     */
    protected String filename;

    /**
     * When true indicates to overwrite existing files
     */
    protected boolean overwrite = true;

    /**
     * The class used to generation related utilities
     */
     protected HTML5GenerationUtils html5GenerationUtils;

    /**
     * Simple constructor.
     */
    public HTML5StructuredTypeFileGenerator()
    {
        // Leaves everything unset. A model must be supplied before generate, because validateModel
        // uses it directly.
        this(null, null, null, null);
    }

    /**
     * Creates a HTML5StructuredTypeFileGenerator object with the specified
     * context information.
     *
     * @param model
     *            model
     * @param type
     *            the structured type generation context.
     * @param packageMap
     *            mapping between superclass name and the package it should be
     *            generated in.
     */
    public HTML5StructuredTypeFileGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext)
    {
        super(buildContext);
        // setModel runs before html5GenerationUtils exists. This is harmless because setupHelpers
        // skips while packageMap is null. setPackageMap then runs after setStructuredType, so the
        // helper it builds sees the type.
        if (model != null)
            setModel(model);
        if (type != null)
            setStructuredType(type);

        html5GenerationUtils = new HTML5GenerationUtils();
        setPackageMap(packageMap);
        addContextVariable("util", html5GenerationUtils);
    }

    @Override
    public void setModel(Model model)
    {
        super.setModel(model);
        // Rebuilds helpers for the new model. Does nothing until packageMap is set.
        setupHelpers();
    }

    /**
     * Provides a mapping between superclass name and the package that the
     * interface or class is to be generated in.此类图实体对应的包
     *
     * @param packageMap
     *            mapping between superclass name and the package it should be
     *            generated in.
     */
    public void setPackageMap(Map<String, String> packageMap)
    {
        this.packageMap = packageMap;
        addContextVariable("packageMap", packageMap);
        setupHelpers();
    }

    public Map<String, String> getPackageMap()
    {
        return packageMap;
    }

    /**
     * Sets the filename for the generated file
     *
     * @param filename
     *            生成文件的文件名
     */
    public void setFilename(String filename)
    {
        this.filename = filename;
    }

    /**
     * Sets the overwrite flag
     *
     * @param overwrite
     *            when true indicates to overwrite existing files
     */
    public void setOverwrite(boolean overwrite)
    {
        this.overwrite = overwrite;
    }

    /**
     * Returns true only when resolving reported no new errors. No managing-service info is built
     * for a structured type.
     */
    protected boolean validateModel()
    {
        // Ensure model can be validated
        if (model.getAnnotationValidator(ClientSideValidator.class.getName()) == null)
        {
            model.registerAnnotationValidator(new ClientSideValidator());
        }

        buildContext.pushErrorCount();

        if (!model.isResolved())
        {
            model.resolve(buildContext, false);
        }

        return buildContext.popErrorCount() == 0;
    }

    protected String getPackagePrefix(Map<String, String> packageMap)
    {
        // A package such as "a.b" becomes "a/b".
        String packageName = packageMap.get(type.getName());
        return StringUtils.replaceChars(packageName, '.', '/');
    }

    /*
     * Generates the source file for this type.
     * N.B. This class uses raw FileOutputStream's so that the encoding "UTF-8"
     * is used regardless of the default encoding of the system.
     */
    public boolean generate(String path)
    {
        if (!validateModel())
        {
            return false;
        }

        // Set up the package Map that is used for generating the imports list.
        if (packageMap == null)
        {
            setPackageMap(HTML5GenerationUtils.buildPackageMap(model, "ActionScriptGeneration"));
        }

        File outputPath;
        File classfile;
        Writer baseWriter;
        boolean success;

        try
        {
            String packagePrefix = getPackagePrefix(packageMap);
            // The file is placed under its package directory, for example root "out" with package
            // "a.b" gives "out/a/b".
            path = path + "/" + packagePrefix;

            outputPath = new File(path);
            if (!outputPath.exists() && !outputPath.mkdirs())
            {
                // A failed mkdirs only warns. The file open below then fails with an IOException,
                // which is reported as an error.
                buildContext.warn("Unable to create directory {0}", new Object[]{outputPath.getPath()});
            }

            classfile = new File(path, filename);

            lastGeneratedFilePath = null;
            // Recorded relative to the root path, for example "a/b/" followed by filename.
            potentialGeneratedFilePath = packagePrefix + "/" + filename;

            // With overwrite off, an existing file is kept and the method still returns true.
            if (overwrite || !classfile.exists())
            {
                baseWriter = new OutputStreamWriter(new FileOutputStream(classfile), Charset.forName("UTF-8"));
                try
                {
                    success = generate(baseWriter);

                    if (!success)
                    {
                        // Remove unwanted files
                        if (!overwrite && classfile.exists())
                        {
                            // Reaching this point with overwrite off means this run created the
                            // file, so deleting it removes only this run's output. With overwrite
                            // on, the partial file is kept.
                            baseWriter.close();
                            if (!classfile.delete())
                            {
                                buildContext.warn("Unable to delete failed file {0}", new Object[]{classfile.getPath()});
                            }
                        }
                        return false;
                    }
                }
                finally
                {
                    // Closing flushes the writer. A failure here is caught below and makes the
                    // method return false.
                    baseWriter.close();
                }

                lastGeneratedFilePath = potentialGeneratedFilePath;
            }
        }
        catch (IOException e)
        {
            buildContext.error("An I/O exception occurred during value object generation for type \"{0}\".  Error: \"{1}\"",
                    new Object[]{type.getName(), e.toString()});
            return false;
        }
        return true;
    }

    protected void setupHelpers()
    {
        // Only proceed if all initial context information has been provided
        if ((model != null) && (packageMap != null))
        {
            // Add a TypeHelper object to the context.
            HTML5TypeHelper typeHelper = this.getTypeHelper(model, buildContext, packageMap, type);
            // The helper takes the current type as its context type, so it reflects whatever type
            // is set when this runs.
            html5GenerationUtils.setTypeHelper(typeHelper);
            addContextVariable("typeHelper", typeHelper);

            // Add a HTML5TermFormatter object to the context.
            addContextVariable("termFormatter", new HTML5TermFormatter(typeHelper, model, buildContext));
        }
    }

    protected HTML5TypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType)
    {
        return new HTML5ServiceGenTypeHelper(model, buildContext, packageMap, contextType);
    }
}
