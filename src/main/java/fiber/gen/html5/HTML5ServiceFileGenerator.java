package fiber.gen.html5;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.common.GenServiceInfo;
import fiber.gen.freemarker.FreemarkerServiceGenerator;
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
import java.util.Set;

/**
 * This generates a single service definition file
 */
public class HTML5ServiceFileGenerator extends FreemarkerServiceGenerator
{
    public static final String AdobePatentID_B1086 = "AdobePatentID=\"B1086\"";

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
     * The class used to provide generation related utilities
     */
    protected HTML5GenerationUtils html5GenerationUtils;

    /**
     * Information about all the services that this service manages.  This is a map from manageable
     * service name to service info
     */
    protected Map<String, GenServiceInfo> managingServiceInfo;

    /**
     * Indicates whether or not to include a file name prefix.
     */
    protected boolean useFileNamePrefix;

    /**
     * Creates a generator for the given model and service.
     * Properties are set using the setX() methods.
     */
    public HTML5ServiceFileGenerator(Model model, Service service, Map<String, String> packageMap,
                                     BuildContext buildContext)
    {
        super(buildContext);
        // setModel runs before html5GenerationUtils exists. This is harmless because setupHelpers
        // does nothing while packageMap is null, and setPackageMap below runs only after the
        // utilities are created.
        if (model != null)
            setModel(model);
        if (service != null)
            setService(service);
        useFileNamePrefix = false;
        html5GenerationUtils = new HTML5GenerationUtils();
        setPackageMap(packageMap);
        addContextVariable("util", html5GenerationUtils);
    }

    @Override
    public void setModel(Model model)
    {
        super.setModel(model);
        // Rebuilds typeHelper and termFormatter for the new model. Does nothing until packageMap
        // is also set.
        setupHelpers();
    }

    @Override
    public void setService(Service service)
    {
        super.setService(service);
        addContextVariable("serviceType", HTML5GenerationUtils.getServiceType(service));
    }

    /**
     * Sets up a reference to the information we have gathered on what services map to what
     */
    public void setManagedServicesInfo(Map<String, GenServiceInfo> managedServicesInfo)
    {
        managingServiceInfo = managedServicesInfo;
        // Context variables are added only when the map and the service are both known and the map
        // has an entry for this service name. Otherwise any earlier managedEntities and
        // functionMap values stay in place.
        if ((managingServiceInfo != null) && (service != null))
        {
            GenServiceInfo serviceInfo = managingServiceInfo.get(service.getName());
            if (serviceInfo != null)
            {
                addContextVariable("managedEntities", serviceInfo.getManagedEntities());
                addContextVariable("functionMap", serviceInfo.getFunctionInfoMap());
            }
        }
    }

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

    public void setFilename(String filename)
    {
        this.filename = filename;
    }

    public void setOverwrite(boolean overwrite)
    {
        this.overwrite = overwrite;
    }

    /**
     * Returns true only when no error was reported between the push and pop below. The validator
     * is registered once per model, the model is resolved only if needed, and managing info is
     * built only when none was supplied.
     */
    protected boolean validateModel()
    {
        // Ensure model can be validated
        if (model.getAnnotationValidator(ClientSideValidator.class.getName()) == null)
        {
            model.registerAnnotationValidator(new ClientSideValidator());
        }

        // Brackets the error count so that only errors raised by resolve and the managing-info
        // build decide the result.
        buildContext.pushErrorCount();

        if (!model.isResolved())
        {
            model.resolve(buildContext, false);
        }
        if (managingServiceInfo == null)
        {
            // Used only when the caller has not supplied managing info through
            // setManagedServicesInfo.
            setManagedServicesInfo(html5GenerationUtils.buildManagingServiceInfo(model, buildContext));
        }

        return buildContext.popErrorCount() == 0;
    }

    protected String getPackagePrefix(Map<String, String> packageMap)
    {
        // A package such as "a.b.c" becomes the relative directory "a/b/c".
        String packageName = packageMap.get(service.getName());
        return StringUtils.replaceChars(packageName, '.', '/');
    }

    public boolean generate(String path)
    {
        return generate(path, null);
    }

    /*
     * Generates the source file for this service.
     *
     * N.B. This class uses raw FileOutputStream's so that the encoding "UTF-8"
     * is used regardless of the default encoding of the system.
     */
    public boolean generate(String path, Set<String> outputFileSet)
    {
        // Validation runs before the packageMap fallback, so it must not rely on packageMap.
        if (!validateModel())
        {
            return false;
        }

        // Set up the package Map that is used for generating the imports list.
        if (packageMap == null)
        {
            // Goes through setPackageMap so that typeHelper, termFormatter and the util type
            // helper are created now as well.
            setPackageMap(HTML5GenerationUtils.buildPackageMap(model, "ActionScriptGeneration"));
        }

        File outputPath;
        File classfile;
        Writer baseWriter;
        boolean success;

        try
        {
            outputPath = new File(path);
            // A failed mkdirs only warns. The file open below then throws an IOException, which is
            // reported as an error.
            if (!outputPath.exists() && !outputPath.mkdirs())
            {
                buildContext.warn("Unable to create directory {0}", new Object[]{outputPath.getPath()});
            }

            classfile = new File(path, filename);

            // Cleared so that a skipped or failed run leaves it null. It is set again only after
            // the writer is closed without error.
            lastGeneratedFilePath = null;
            // Relative to path, with no package directory in it, unlike the structured type
            // generator.
            potentialGeneratedFilePath = filename;

            // With overwrite off, an existing file is left untouched. The method still returns
            // true but does not add the file to outputFileSet.
            if (overwrite || !classfile.exists())
            {
                // Generate the source file.  use a raw FileOutputStream so that
                // we can control which encoding is used.
                baseWriter = new OutputStreamWriter(new FileOutputStream(classfile), Charset.forName("UTF-8"));
                try
                {
                    success = generate(baseWriter);
                    if (!success)
                    {
                        // Remove unwanted files
                        if (!overwrite && classfile.exists())
                        {
                            // Reaching this point with overwrite off means the file did not exist
                            // before this run, so only output from this run is deleted. With
                            // overwrite on, the partial file is kept.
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
                    // Closing flushes the writer. An IOException from close is caught below and
                    // turns a successful generation into false.
                    baseWriter.close();
                }

                lastGeneratedFilePath = potentialGeneratedFilePath;
                if (outputFileSet != null)
                {
                    // Only files actually written during this call are recorded.
                    outputFileSet.add(lastGeneratedFilePath);
                }

            }
        }
        catch (IOException e)
        {
            buildContext.error("An I/O exception occurred during value object generation for entity \"{0}\".  Error: \"{1}\"",
                               new Object[]{service.getName(), e.toString()});
            return false;
        }

        return true;
    }

    /**
     * Both context helpers share one typeHelper, which is also given to the object exposed as
     * "util". No context type is passed for a service.
     */
    protected void setupHelpers()
    {
        // Only proceed if all initial context information has been provided
        if ((model != null) && (packageMap != null))
        {
            // Add an TypeHelper object to the context.
            HTML5TypeHelper typeHelper = this.getTypeHelper(model, buildContext, packageMap, null);
            addContextVariable("typeHelper", typeHelper);

            // Add a HTML5TermFormatter object to the context.
            addContextVariable("termFormatter", new HTML5TermFormatter(typeHelper, model, buildContext));
            html5GenerationUtils.setTypeHelper(typeHelper);
        }
    }

    protected HTML5TypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType)
    {
        return new HTML5ServiceGenTypeHelper(model, buildContext, packageMap, contextType);
    }

    /**
     * Sets whether generated files should use a file name prefix.
     */
    public void setUseFileNamePrefix(boolean usePrefix)
    {
        useFileNamePrefix = usePrefix;
    }
}
