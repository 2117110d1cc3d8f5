/*
 * Renders an MXML form component for one entity of a model through a FreeMarker template driven by
 * an ASClassGenerator. When the form renders and no icons folder exists yet, it also copies a
 * fixed set of icon resources from the classpath into that folder. A caller must set the model
 * before the entity, because setEntity looks the entity up in the model. The caller may also set a
 * build context, a package map and a template folder, and then calls generate with an output
 * directory. I/O problems are reported through the build context and turned into a false result,
 * while a missing model or entity throws.
 */
package fiber.gen.as.form;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.api.EntityGeneratorTask;
import fiber.gen.as.ASClassGenerator;
import fiber.gen.as.ASTermFormatter;
import fiber.gen.as.utils.ASGenerationUtils;
import fiber.gen.as.wrapper.ASServiceGenTypeHelper;

import freemarker.template.Template;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ASFormComponentGenerator implements EntityGeneratorTask
{
    /**
     * Appended to the entity name to name the output file; an entity named Customer yields
     * CustomerForm.mxml.
     */
    protected static final String ASFORMCOMPONENT_ENDING = "Form.mxml";
    protected static final String ICONS_FOLDER = "icons";
    protected static final String SLASH_FORWARD = "/";

    protected static final String MODEL_FORM_TEMPLATE_FILE = "ModelFormTemplate.ftl";
    protected static final String MODEL_FORM_TEMPLATE_DEFAULT_FOLDER = "form";
    /**
     * Resolves to form/ModelFormTemplate.ftl. It is used when no alternate folder is given or when
     * the alternate template fails to load.
     */
    protected static final String MODEL_FORM_TEMPLATE_DEFAULT_NAME = MODEL_FORM_TEMPLATE_DEFAULT_FOLDER + SLASH_FORWARD + MODEL_FORM_TEMPLATE_FILE;


    /**
     * Resource names looked up at the class loader's classpath root; a name that cannot be found
     * is skipped without a message.
     */
    protected static final Set<String> iconFiles = new HashSet<String>();

    static
    {
        iconFiles.add("LC_Form_Add.png");
        iconFiles.add("LC_Form_Delete.png");
        iconFiles.add("LC_Form_Reset.gif");
        iconFiles.add("LC_Form_Save.png");
    }

    private ASClassGenerator formGenerator;
    private Model model;
    private Entity entity;
    private BuildContext buildContext;
    private Map<String, String> packageMap;

    /**
     * Leaves model and entity null, so setModel and then setEntity must be called before generate.
     */
    public ASFormComponentGenerator()
    {
        this.buildContext = new BuildContextImpl();
    }

    public ASFormComponentGenerator(Model model, Entity entity)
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

    /**
     * Membership is checked by entity name only, and calling this before setModel dereferences a
     * null model.
     */
    public void setEntity(Entity entity)
    {
        //--Model must contain entity--
        if (model.getEntity(entity.getName()) == null)
        {
            throw new IllegalArgumentException("model does not contain entity");
        }

        this.entity = entity;
    }

    public boolean generate(String path)
    {
        // A null templates path selects the default template name.
        return generate(path, null);
    }

    public boolean generate(String path, String templatesPath)
    {
        if (model == null || entity == null)
            throw new IllegalStateException((model == null ? "model" : "entity") + " is not set");

        //--Identify what package mapping will be used for every entity if one is not explicitly set--
        if (packageMap == null)
        {
            // Stored in the field, so later generate calls reuse this map; setPackageMap can
            // supply one beforehand.
            packageMap = ASGenerationUtils.buildPackageMap(model);
        }

        ////--Generate mxml skeleton---
        ASServiceGenTypeHelper typeHelper = new ASServiceGenTypeHelper(model, buildContext, packageMap, entity);
        ASTermFormatter termFormatter = new ASTermFormatter(typeHelper, model, buildContext);

        //--Ensure that the path is a proper directory--
        path += SLASH_FORWARD;


        //--form component--
        formGenerator = new ASClassGenerator(buildContext);
        // Must run after formGenerator is created, because it configures that generator and may
        // already load the template.
        setTemplatePathAndName(templatesPath);
        formGenerator.setModel(model);
        formGenerator.setEntity(entity);
        formGenerator.addContextVariable("typeHelper", typeHelper);
        formGenerator.addContextVariable("termFormatter", termFormatter);
        formGenerator.addContextVariable("packageMap", packageMap);
        formGenerator.addContextVariable("util", new ASGenerationUtils());
        try
        {
            //--Generate mxml form--
            File output = new File(path);
            // A directory that cannot be created only produces a warning; the FileWriter below
            // then fails with an IOException, which the catch reports.
            if (!output.exists() && !output.mkdirs())
                buildContext.warn("Unable to create directory {0}", new Object[]{output.getPath()});

            Writer baseWriter = new FileWriter(new File(path, entity.getName() + ASFORMCOMPONENT_ENDING));
            boolean isFormGenerated = formGenerator.generate(baseWriter);
			
			// When rendering fails, the icons are not touched.
			if(!isFormGenerated) return isFormGenerated;
			//Copy the icons too, unless the icons folder already exists
			File iconsFolder = new File(path+ICONS_FOLDER);
			// If the folder exists, nothing is copied, even when some icons are missing, so icons
			// already placed there are left as they are.
			if(iconsFolder.exists()) return isFormGenerated;
			iconsFolder.mkdir();
			
			//Copy in icons
			for(String iconFile:iconFiles)
			{
				URL resourceUrl = getClass().getClassLoader().getResource(iconFile);
				
				if(resourceUrl!=null)
				{
					File f = new File(iconsFolder,iconFile);
					
					// Copies one byte at a time; the finally block closes both streams even when a
					// read or write throws, and that exception reaches the catch below.
					InputStream is = resourceUrl.openStream();					
					FileOutputStream fos = null;
					try
					{
						fos = new FileOutputStream(f);
						int b;
						while((b = is.read()) != -1)
						{
							fos.write(b);
						}
					}
					finally
					{
						if(fos != null) fos.close();
						is.close();
					}
				}					
			}	

			return isFormGenerated;
        }
        catch (IOException e)
        {
            // Reports the entity name and the exception text, then falls through to return false.
            buildContext.error("An I/O exception occured during value object generation for entity \"{0}\".  Error: \"{1}\"", new Object[]{entity.getName(), e.toString()});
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

    ////--------------------------------------- Protected Methods ----------------------------------------------------------------------------------------------
    /**
     *
     * @param alternateTemplatePath Alternate template path given to this generator
     */
    protected void setTemplatePathAndName(String alternateTemplatePath)
    {
        // With no alternate folder, only the default name is set, leaving the generator's own
        // lookup location in place.
        if (alternateTemplatePath == null)
        {
            formGenerator.setTemplateName(MODEL_FORM_TEMPLATE_DEFAULT_NAME);
        }
        else
        {
            //--try to load the alternate template--
            formGenerator.setTemplatePath(new File(alternateTemplatePath));
            formGenerator.setTemplateName(MODEL_FORM_TEMPLATE_FILE);
            // Tries to load ModelFormTemplate.ftl from the given folder; a null result restores
            // the default lookup by clearing the path and using form/ModelFormTemplate.ftl.
            Template template = formGenerator.loadTemplate();
            if (template == null)
            {
                //--use default on failure--
                formGenerator.setTemplatePath(null);
                formGenerator.setTemplateName(MODEL_FORM_TEMPLATE_DEFAULT_NAME);
            }

        }
    }
}
