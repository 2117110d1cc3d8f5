package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASTermFormatter;
import fiber.gen.as.ASTypeHelper;
import fiber.gen.as.utils.ASGenerationUtils;
import fiber.gen.common.GenServiceInfo;
import fiber.gen.freemarker.FreemarkerServiceGenerator;
import fiber.tools.annotations.ClientSideValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Core functionality for the generation of various Service items.  These may be interfaces
 * encapsulate several services and/or super classes with generic dispatch logic.
 */
public class ASServiceGenerator extends FreemarkerServiceGenerator
{
    public static final String AdobePatentID_B1086 = "AdobePatentID=\"B1086\"";

    protected Map<String, String> packageMap;

    protected String filename;

    protected boolean overwrite = true;

    protected ASGenerationUtils asGenerationUtils;

    protected Map<String, GenServiceInfo> managingServiceInfo;

    public ASServiceGenerator(Model model, Service service, Map<String, String> packageMap, BuildContext buildContext)
    {
        super(buildContext);

        // Null arguments skip the setters. Helpers exist only once both a model and a package map
        // are set.
        if (model != null) setModel(model);
        if (service != null) setService(service);

        // This must be created before setPackageMap, because setupHelpers calls it once the model
        // and the map are both present.
        asGenerationUtils = new ASGenerationUtils();
        setPackageMap(packageMap);

        addContextVariable("util", asGenerationUtils);
    }

    @Override
    public void setModel(Model model)
    {
        super.setModel(model);
        setupHelpers();
    }

    @Override
    public void setService(Service service)
    {
        super.setService(service);
        // Both variables depend on the service and are rebuilt each time it is set.
        addContextVariable("serviceType", ASGenerationUtils.getServiceType(service));
        addContextVariable("serializerMap", buildSerializerMap(service));
    }

    public void setManagedServicesInfo(Map<String, GenServiceInfo> managedServicesInfo)
    {
        this.managingServiceInfo = managedServicesInfo;
        // The entry is found by service name, so a service set after this call gets no
        // managed-entity variables. If the entry is missing, earlier values stay.
        if ((this.managingServiceInfo != null) && (service != null))
        {
            GenServiceInfo serviceInfo = managedServicesInfo.get(service.getName());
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
        // The context variable is set even for a null map, but setupHelpers only acts when a model
        // is also present.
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

    /**
     * Should the output file be overwritten? (defaults to {@code true}).
     */
    public void setOverwrite(boolean overwrite)
    {
        this.overwrite = overwrite;
    }

    /**
     * Look through all the functions in a service to see is any of them
     * are marked with a serialization filter, and build a list of unique filters
     * and map them to the variable name.  This is used to create the variables and
     * populate the serializer method.
     */
    private static Map<String, String> buildSerializerMap(Service service)
    {
        // Variable names are numbered from zero, and a service-level filter always gets
        // serializer0. Functions sharing a filter share one name. For example, service filter F
        // with function filters F and G gives F to serializer0 and G to serializer1.
        int serialVarCount = 0;
        HashMap<String, String> serializerMap = new HashMap<String, String>();

        // Check service-level filter
        String serialFilter = service.getAnnotationItem("ActionScriptGeneration", "SerializationFilter");
        if (serialFilter != null)
            serializerMap.put(serialFilter, "serializer" + serialVarCount++);

        // Check function-level filters
        for (Function function : service.getFunctions())
        {
            serialFilter = function.getAnnotationItem("ActionScriptGeneration", "SerializationFilter");
            if ((serialFilter != null) && (serializerMap.get(serialFilter) == null))
                serializerMap.put(serialFilter, "serializer" + serialVarCount++);
        }

        return serializerMap;
    }

    protected boolean validateModel()
    {
        // Attach the client side validator if it's not already
        // TODO: Should we attach it or simply require that it is attached?
        if (model.getAnnotationValidator("fiber.tools.annotations.ClientSideValidator") == null)
            model.registerAnnotationValidator(new ClientSideValidator());
        buildContext.pushErrorCount();

        // Resolve the model if it hasn't been done already
        if (!model.isResolved())
            model.resolve(buildContext, false);

        // Managing-service information is built only when none has been supplied. It is stored, so
        // later calls reuse it.
        if (managingServiceInfo == null)
        {
            Map<String, GenServiceInfo> _managingServiceInfo = asGenerationUtils.buildManagingServiceInfo(model, buildContext);
            setManagedServicesInfo(_managingServiceInfo);
        }

        // Only errors raised since the push above count. These come from resolving the model and
        // from building the service information.
        return (buildContext.popErrorCount() == 0);
    }

    protected String getPackagePrefix(Map<String, String> packageMap)
    {
        // The package is keyed by service name, and dots become slashes, so "a.b" gives "a/b".
        String packageName = packageMap.get(service.getName());
        return StringUtils.replaceChars(packageName, '.', '/');
    }

    public boolean generate(String path)
    {
        return generate(path, null);
    }

    public boolean generate(String path, Set<String> outputFileSet)
    {
        if (!validateModel())
            return false;

        // If no package map has been set generate one
        if (packageMap == null)
            setPackageMap(ASGenerationUtils.buildPackageMap(model, "ActionScriptGeneration"));

        try
        {
            String packagePrefix = getPackagePrefix(packageMap);
            path = path + "/" + packagePrefix;

            File outputPath = new File(path);
            if (!outputPath.exists())
            {
                // A failed mkdirs only warns. Opening the file below then fails with an
                // IOException, which is reported as an error.
                if (!outputPath.mkdirs())
                    buildContext.warn("Unable to create directory {0}", new Object[]{outputPath.getPath()});
            }

            File classfile = new File(path, filename);
            lastGeneratedFilePath = null;
            // The potential path is relative to the output root, for example "a/b/Foo.as". It is
            // set before the overwrite check, so it is recorded even when the file is kept.
            potentialGeneratedFilePath = packagePrefix + "/" + filename;

            // An existing file is kept and counted as success. In that case lastGeneratedFilePath
            // stays null and nothing is added to outputFileSet.
            if (!overwrite && classfile.exists())
                return true;

            // Generate the class
            Writer baseWriter = new OutputStreamWriter(new FileOutputStream(classfile), Charset.forName("UTF-8"));
            try
            {
                boolean success = generate(baseWriter);
                if (!success)
                {
                    // With overwrite off, an existing file already returned above, so this deletes
                    // only a file this call created. With overwrite on, a failed run leaves the
                    // partly written file.
                    if (!overwrite && classfile.exists())
                    {
                        baseWriter.close();
                        if (!classfile.delete()) buildContext.warn("Unable to delete failed file {0}", new Object[]{classfile.getPath()});
                    }

                    return false;
                }
            }
            finally
            {
                // The writer is closed on every path, including failure.
                baseWriter.close();
            }

            // The path is recorded only after a successful write and close.
            lastGeneratedFilePath = potentialGeneratedFilePath;
            if (outputFileSet != null)
                outputFileSet.add(lastGeneratedFilePath);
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
     * Configure service generation helpers
     */
    protected void setupHelpers()
    {
        // This is called from both setModel and setPackageMap, so whichever is set last completes
        // the setup. A null context type means service helpers never qualify names as siblings.
        if ((model != null) && (packageMap != null))
        {
            ASTypeHelper typeHelper = getTypeHelper(model, buildContext, packageMap, null);
            addContextVariable("typeHelper", typeHelper);
            addContextVariable("termFormatter", new ASTermFormatter(typeHelper, model, buildContext));
            asGenerationUtils.setTypeHelper(typeHelper);
        }
    }

    /**
     * Get a service-specific instance of the type helper
     *
     * @param model            the current {@see Model}
     * @param buildContext     {@see BuildContext} instance hooking this into the framework
     * @param packageMap       the packages to fully exclusivly qualify types from
     * @param contextType      the immediate enclosing class of the code being generated.  This impacts how fully qualified imports are generated.
     */
    protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType)
    {
        ASServiceGenTypeHelper typeHelper = new ASServiceGenTypeHelper(model, buildContext, packageMap, contextType);
        return typeHelper;
    }

}
