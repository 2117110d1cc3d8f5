/*
 * Generates the ActionScript service wrapper for an entity as two files: a _Super_ base class
 * written on every run, and a subclass written only when absent. generate first requires model and
 * entity, then makes sure the client-side annotation validator is registered and resolves the
 * model, and stops if resolution adds errors. It then configures two ASClassGenerators that share
 * one type helper, term formatter and package map. Both files go into a directory built from the
 * entity's mapped package or, failing that, the model name. setModel must precede setEntity, which
 * rejects entities whose ServerType annotation is not LCDS.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Filter;
import fiber.core.impl.BuildContextImpl;
import fiber.core.util.StringUtils;
import fiber.gen.api.EntityGeneratorTask;
import fiber.gen.as.ASClassGenerator;
import fiber.gen.as.ASTermFormatter;
import fiber.gen.as.ASTypeHelper;
import fiber.gen.as.utils.ASGenerationUtils;
import fiber.tools.annotations.ClientSideValidator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Generates an implicit LCDS service wrapper using Flex and ActionScript 3 Generates two files. First the base includes all persistence functions delegating to LiveCycle Data Services.
 * This is contained in the abstract base class prefixed with _Super_ The Sub class is an empty class that extends the _Super_ base class.
 * 
 */
public class ASImplicitServiceGenerator implements EntityGeneratorTask
{
    /**
     * Base and subclass generators, recreated on each generate call.
     */
    private ASClassGenerator wrapperClassGenerator;
    private ASClassGenerator wrapperSubClassGenerator;

    private Model model;
    private Entity entity;
    private BuildContext buildContext;
    private Map<String, String> packageMap;

    public ASImplicitServiceGenerator()
    {
        this.buildContext = new BuildContextImpl();
    }

    /**
     * Checks only that the model contains the entity; the LCDS server type check happens in
     * setEntity, not here.
     */
    public ASImplicitServiceGenerator(Model model, Entity entity)
    {
        this.model = model;
        this.entity = entity;
        this.buildContext = new BuildContextImpl();
        if (model.getEntity(entity.getName()) == null)
        {
            throw new IllegalArgumentException("model does not contain entity");
        }
    }

    public void setBuildContext(BuildContext context)
    {
        this.buildContext = context;
    }

    public BuildContext getBuildContext()
    {
        return buildContext;
    }

    public void setModel(Model model)
    {
        this.model = model;
    }

    public void setEntity(Entity entity)
    {
        //--Model must contain entity--
        if (model.getEntity(entity.getName()) == null)
        {
            throw new IllegalArgumentException("model does not contain entity");
        }

        //--must be backed by LCDS to have an implicit service generator--
        String serverType = entity.getAnnotationItem("ServerProperties", "ServerType");
        // The comparison is case-sensitive, so a ServerType of LCDS passes, while lcds or a
        // missing value throws.
        if (serverType==null || !serverType.equals("LCDS"))
            throw new IllegalArgumentException("only an LCDS backed entity may be the source for an implicit service");

        this.entity = entity;
    }

    public boolean generate(String path)
    {
        if (model == null)
            throw new IllegalStateException("model is not set");
        if (entity == null)
            throw new IllegalStateException("entity is not set");

        // Runs before any generator is built, so a model whose resolution reports errors produces
        // no files.
        if (!validateModel())
            return false;

        //--wrapper classes--
        wrapperClassGenerator = new ASClassGenerator(buildContext);
        wrapperSubClassGenerator = new ASClassGenerator(buildContext);
        if (packageMap == null)
            packageMap = ASGenerationUtils.buildPackageMap(model);
        // Unlike the form generator, this type helper is built with a null entity.
        ASTypeHelper typeHelper = new ASServiceGenTypeHelper(model, buildContext, packageMap, null);
        ASTermFormatter termFormatter = new ASTermFormatter(typeHelper, model, buildContext);
        wrapperClassGenerator.setTemplateName("wrapper/ASServiceWrapperImplicitBase.ftl");
        wrapperClassGenerator.setModel(model);
        wrapperClassGenerator.setEntity(entity);
        wrapperClassGenerator.addContextVariable("typeHelper", typeHelper);
        wrapperClassGenerator.addContextVariable("termFormatter", termFormatter);
        wrapperClassGenerator.addContextVariable("packageMap", packageMap);
        wrapperClassGenerator.addContextVariable("util", new ASGenerationUtils());
        wrapperClassGenerator.addContextVariable("customDestinationFlag", entity.getAnnotationItem("ServerProperties",
                "CustomDestinationFlag"));
        wrapperClassGenerator.addContextVariable("declaredFilterKind", Filter.Kind.DECLARED);
        // Guaranteed to be registered here, because validateModel registers it when absent.
        wrapperClassGenerator.addContextVariable("clientValidator", model
                .getAnnotationValidator("fiber.tools.annotations.ClientSideValidator"));
        // The subclass template receives only the type helper, term formatter and package map, not
        // the util, filter kind or validator variables.
        wrapperSubClassGenerator.setTemplateName("wrapper/ASServiceWrapperImplicitSub.ftl");
        wrapperSubClassGenerator.setModel(model);
        wrapperSubClassGenerator.setEntity(entity);
        wrapperSubClassGenerator.addContextVariable("typeHelper", typeHelper);
        wrapperSubClassGenerator.addContextVariable("termFormatter", termFormatter);
        wrapperSubClassGenerator.addContextVariable("packageMap", packageMap);

        try
        {
            //--Ensure that the path is a proper directory--
            path += "/";

            //--Generate wrapper (base) class--
            String entitySpecificPackage = packageMap.get(entity.getName());
            // A mapped package such as app.model.orders becomes the subpath app/model/orders; with
            // no mapping, a model named Sales gives the subpath Sales.
            if (entitySpecificPackage != null)
                path += StringUtils.replaceChars(entitySpecificPackage, '.', '/');
            else
                path += model.getName();

            File outputPath = new File(path);
            if (!outputPath.exists() && !outputPath.mkdirs())
                buildContext.warn("Unable to create directory {0}", new Object[]{outputPath.getPath()});

            // The base file, for example _Super_CustomerService.as, is rewritten on every run.
            Writer baseWriter = new FileWriter(new File(path, "_Super_" + entity.getName() + "Service.as"));
            if (!wrapperClassGenerator.generate(baseWriter))
                return false;

            //--Generate wrapper (sub) class--
            //--dont overwrite--
            File subClassFile = new File(path, entity.getName() + "Service.as");
            // An existing subclass is kept and counts as success, so hand-written additions
            // survive regeneration.
            if (subClassFile.exists())
                return true;
            else
            {
                Writer subWriter = new FileWriter(subClassFile);
                if (wrapperSubClassGenerator.generate(subWriter))
                {
                    return true;
                }
                else
                {
                    // Closes the writer before deleting, so the partly written subclass can be
                    // removed; if deletion fails, only a warning is logged, and the method returns
                    // false.
                    subWriter.close();
                    if (!subClassFile.delete())
                        buildContext.warn("Unable to delete failed file {0}", new Object[]{subClassFile.getPath()});
                }
            }

        }
        catch (IOException e)
        {
            // I/O errors go to standard error rather than the build context, and the method then
            // returns false.
            e.printStackTrace();
        }

        return false;
    }

    public Map<String, String> getPackageMap()
    {
        return packageMap;
    }
    public void setPackageMap(Map<String, String> packageMap)
    {
        this.packageMap = packageMap;
    }

    //--------------------- private methods --------------------------
    /**
     * Ensure that the model that we are provided is valid.
     */
    private boolean validateModel()
    {
        //--ensure that client validator is there--
        if (model.getAnnotationValidator("fiber.tools.annotations.ClientSideValidator") == null)
        {
            // Registered only when absent, so repeated calls do not add a second validator.
            model.registerAnnotationValidator(new ClientSideValidator());
        }

        //--resolve--
        buildContext.pushErrorCount();
        // The push and pop bracket this step, so the check counts only errors recorded while
        // resolving; an already resolved model runs nothing between them.
        if (!model.isResolved())
            model.resolve(buildContext, false);
        return (buildContext.popErrorCount() == 0);
    }
}
