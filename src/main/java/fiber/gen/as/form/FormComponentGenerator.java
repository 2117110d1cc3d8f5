/*
 * Drives the generation of a model-driven form for one structured type. After validating the model
 * it runs a base-class (_Super) generator, then a child-class generator, then, for Spark output,
 * two alert support generators, and finally copies the form icons from the classpath. Each
 * sub-generator is built fresh by a factory method that passes it this task's template path and
 * every context variable, so context variables must be set before generate runs. The path of each
 * produced file is gathered in this type's file set in the generated-files map, and that map is
 * flattened into the caller's output set. A failing step makes generate return false at once, and
 * the later steps are skipped.
 */
package fiber.gen.as.form;

import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASClassGenerator;
import fiber.gen.as.utils.FiberFormGenerationUtils;
import fiber.gen.common.AbstractStructuredTypeGeneratorTask;
import fiber.gen.util.GenerationUtils;
import fiber.tools.annotations.ClientSideValidator;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormComponentGenerator extends AbstractStructuredTypeGeneratorTask
{
    /**
     * Subfolder, under the form package path, that receives the copied icons.
     */
    protected static final String ICONS_FOLDER = "icons";

    /** List of icons that need to be copied to the output directory */
    protected static final Set<String> iconFiles = new HashSet<String>();

    /* initialize the iconFiles set */
    static
    {
        // Each name is a classpath resource looked up by generateIcons. A missing resource is
        // skipped without a message, but its name is still added to the file set.
        iconFiles.add("LC_Form_Add.png");
        iconFiles.add("LC_Form_Add_Disabled.png");
        iconFiles.add("LC_Form_Delete.png");
        iconFiles.add("LC_Form_Delete_Disabled.png");
        iconFiles.add("LC_Form_Reset.gif");
        iconFiles.add("LC_Form_Reset_Disabled.gif");
        iconFiles.add("LC_Form_Save.png");
        iconFiles.add("LC_Form_Save_Disabled.png");
    }

    
    /**
     * Output property names
     */
    protected List<String> outputPropertyNames;


    /**
     * Default constructor.
     */
    public FormComponentGenerator()
    {
        // Stays null until setOutputPropertyNames is called; generate passes whatever value it
        // holds to FiberFormGenerationUtils.
        outputPropertyNames = null;
    }


    public FormComponentGenerator(Model model, StructuredType type)
    {
        super(model, type);

        this.model = model;
        this.type = type;

        // The type must be registered in the model under its own name. A null model or type skips
        // the check.
        if (model != null && type != null)
        {
            if (model.getStructuredType(type.getName()) == null)
            {
                throw new IllegalArgumentException("model does not contain type");
            }
        }

    }


    @Override
    public boolean generate(String path, Set<String> outputFileSet)
    {
        // The superclass result is ignored; only validation and the steps below decide the return
        // value.
        super.generate(path, outputFileSet);

        if (!validateModel())
        {
            return false;
        }

        // An outputPath set on the task overrides the path argument, and the path chosen is kept
        // in lastOutputPath.
        if (outputPath != null)
        {
            path = outputPath;
        }
        lastOutputPath = path;
        
        // This is a static setter, so the value is shared by every FiberFormGenerationUtils
        // instance. It has to be set before the sub-generators render.
        FiberFormGenerationUtils.setOutputPropertyNames(outputPropertyNames);

        // This type's set within the generated-files map; it collects each produced file path.
        Set<String> fileSet = GenerationUtils
                .getFileSetForKeyName(getGeneratedFilesMap(), type);

        ASClassGenerator baseClassGenerator = getBaseClassGenerator();

        // The base form is generated first. If it fails, the child form and everything after it
        // are skipped.
        if (!baseClassGenerator.generate(getBaseClassOutputPath(path)))
        {
            return false;
        }
        // Only a non-null path is recorded.
        if (baseClassGenerator.getLastGeneratedFilePath() != null)
        {
            fileSet.add(baseClassGenerator.getLastGeneratedFilePath());
        }

        ASClassGenerator subClassGenerator = getSubClassGenerator();

        if (!subClassGenerator.generate(getSubClassOutputPath(path)))
        {
            return false;
        }
        if (subClassGenerator.getLastGeneratedFilePath() != null)
        {
            fileSet.add(subClassGenerator.getLastGeneratedFilePath());
        }
        
        // If we're generating Spark classes, then we need to create the AlertSkin class & Alert component class.
        if("true".equals(contextVariables.get("isSpark"))) {
            ASClassGenerator alertGenerator = getAlertGenerator();

            // Alert and AlertSkin use getSupportOutputPath; their generators add a support
            // subfolder to the package path.
            if (!alertGenerator.generate(getSupportOutputPath(path)))
            {
                return false;
            }
            if (alertGenerator.getLastGeneratedFilePath() != null)
            {
                fileSet.add(alertGenerator.getLastGeneratedFilePath());
            }
            
            ASClassGenerator alertSkinGenerator = getAlertSkinGenerator();

            if (!alertSkinGenerator.generate(getSupportOutputPath(path)))
            {
                return false;
            }
            if (alertSkinGenerator.getLastGeneratedFilePath() != null)
            {
                fileSet.add(alertSkinGenerator.getLastGeneratedFilePath());
            }
        }
        

        // Icons are copied last, after every class has been generated.
        if (!generateIcons(path))
        {
            return false;
        }

        GenerationUtils.flattenOutputMapIntoSet(generatedFilesMap, outputFileSet);

        return true;
    }


    protected boolean validateModel()
    {
        // Makes sure a ClientSideValidator is registered before resolving. One is created only if
        // the model has none under that class name, so repeated calls register no duplicates.
        ClientSideValidator validator = (ClientSideValidator) model
                .getAnnotationValidator("fiber.tools.annotations.ClientSideValidator");
        if (validator == null)
        {
            validator = new ClientSideValidator();
            model.registerAnnotationValidator(validator);
        }

        // The resolve result is the validation result. False makes generate return before any file
        // is written.
        return model.resolve(buildContext);
    }


    protected boolean generateIcons(String outputPath)
    {
        // Icons go under the form package path: package a.b.forms with output path out gives
        // out/a/b/forms/icons. With a null or blank package, the folder name is appended to
        // outputPath as given.
        String packageName = GenerationUtils.getMDFPackageName(packageMap, model, type);

        if (packageName != null && !"".equals(packageName.trim()))
        {
            outputPath = outputPath + "/"
                    + StringUtils.replaceChars(packageName.trim(), '.', '/').trim() + "/";
        }

        File iconsFolder = new File(outputPath + ICONS_FOLDER);

        // An existing icons folder counts as done: nothing is copied and no icon names are added
        // to the file set.
        if (iconsFolder.exists())
        {
            return true;
        }

        // A failed mkdir only logs a warning. Any icon then found on the classpath cannot open its
        // output file, and the resulting IOException ends the method with false.
        if (!iconsFolder.mkdir())
        {
            buildContext.warn("Unable to create directory {0}", iconsFolder.getPath());
        }

        Set<String> fileSet = GenerationUtils.getFileSetForKeyName(getGeneratedFilesMap(), type);

        for (Iterator<String> it = iconFiles.iterator(); it.hasNext();)
        {
            String iconFile = it.next();
            // Looks up the bare file name at the classpath root through this class's loader.
            URL resourceUrl = FormComponentGenerator.class.getClassLoader().getResource(iconFile);
            if (resourceUrl != null)
            {
                try
                {
                    // copy file from jar to output path (this gets around the fact that we
                    // cannot locate files within jar files by file system path)
                    File f = new File(iconsFolder, iconFile);
                    InputStream is = resourceUrl.openStream();
                    java.io.FileOutputStream fos = null;
                    try
                    {
                        fos = new java.io.FileOutputStream(f);
                        int b;
                        // Copies one byte at a time. The finally block closes both streams whether
                        // the copy finishes or throws.
                        while ((b = is.read()) != -1)
                        {
                            fos.write(b);
                        }
                    }
                    finally
                    {
                        if (fos != null)
                        {
                            fos.close();
                        }
                        is.close();
                    }
                }
                catch (java.io.IOException e)
                {
                    buildContext
                            .error(
                                    "An I/O exception occurred during value object generation for entity \"{0}\".  Error: \"{1}\"",
                                    type.getName(), e.toString());
                    return false;
                }
            }
            // The bare file name is recorded, not its path.
            fileSet.add(iconFile);
        }

        return true;
    }


    protected ASClassGenerator getBaseClassGenerator()
    {
        // A new generator is built on every call. Context entries added to this task afterwards do
        // not reach a generator that already exists.
        ASClassGenerator gen = new SuperMDFGenerator(model, type, packageMap, buildContext);
        gen.setTemplatePath(templatePath);

        // copy context vars to new generator
        for (Map.Entry<String, Object> me : contextVariables.entrySet())
        {
            gen.addContextVariable(me.getKey(), me.getValue());
        }

        return gen;
    }


    protected String getBaseClassOutputPath(String originalPath)
    {
        // Override point; by default the path passes through unchanged.
        return originalPath;
    }


    protected ASClassGenerator getSubClassGenerator()
    {
        ASClassGenerator gen = new ChildMDFGenerator(model, type, packageMap, buildContext);
        gen.setTemplatePath(templatePath);

        // copy context vars to new generator
        for (Map.Entry<String, Object> me : contextVariables.entrySet())
        {
            gen.addContextVariable(me.getKey(), me.getValue());
        }

        return gen;
    }
    
    protected ASClassGenerator getAlertGenerator()
    {
        // Built the same way as the base and child generators, for the Spark Alert class.
        ASClassGenerator gen = new SparkAlertGenerator(model, type, packageMap, buildContext);
            gen.setTemplatePath(templatePath);
            

            // copy context vars to new generator
            for (Map.Entry<String, Object> me : contextVariables.entrySet())
            {
                gen.addContextVariable(me.getKey(), me.getValue());
            }

            return gen;
    }
    
    protected ASClassGenerator getAlertSkinGenerator()
    {
        ASClassGenerator gen = new SparkAlertSkinGenerator(model, type, packageMap, buildContext);
            gen.setTemplatePath(templatePath);
            

            // copy context vars to new generator
            for (Map.Entry<String, Object> me : contextVariables.entrySet())
            {
                gen.addContextVariable(me.getKey(), me.getValue());
            }

            return gen;
    }
    

    /**
     * Override point for the child form; by default the path passes through unchanged.
     */
    protected String getSubClassOutputPath(String originalPath)
    {
        return originalPath;
    }
    
    /**
     * Override point shared by both Spark alert classes; by default the path passes through
     * unchanged.
     */
    protected String getSupportOutputPath(String originalPath)
    {
        return originalPath;
    }




    public String[] getTemplateNames(boolean includeClassPackageInPath)
    {
        ArrayList<String> result = new ArrayList<String>();
        // Lists only the base and child templates; the Spark alert templates are left out even
        // when isSpark is set.
        result.add(getBaseClassGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getSubClassGenerator().getTemplateName(includeClassPackageInPath));

        return result.toArray(new String[result.size()]);
    }


    /**
     * Set a list of output property names.
     * 
     * This is used by the code that actually generates the AS object properties.
     */
    public void setOutputPropertyNames(List<String> outputPropertyNames)
    {
        // Only stored here; it takes effect when generate passes it to FiberFormGenerationUtils.
        this.outputPropertyNames = outputPropertyNames;
    }
}
