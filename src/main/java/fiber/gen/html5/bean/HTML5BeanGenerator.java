/*
 * Drives generation of a model's JavaScript bean file. generate works out the output directory and
 * runs a JSBeanGenerator set up with this task's template path and context variables. It then adds
 * the written and potential file paths to per-model sets, which GenerationUtils draws from maps
 * the base task holds and keys by the model. Adding to those sets therefore updates the task's own
 * record. getTemplateNames builds a throwaway generator only to ask it for its template name.
 */
package fiber.gen.html5.bean;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.gen.common.AbstractModelGeneratorTask;
import fiber.gen.html5.HTML5ModelFileGenerator;
import fiber.gen.html5.HTML5TypeHelper;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for Javascript Bean object generation
 * 
 */

public class HTML5BeanGenerator extends AbstractModelGeneratorTask {

    
    /** patent id marker */
    public static final String AdobePatentID_B1056 = "VendorPatentID=\"B1056\"";

   
    protected boolean generateReferencedServices = true;


    public HTML5BeanGenerator() {
        super();
    }

    public HTML5BeanGenerator(Model model) {
        super(model);
    }

    
    @Override
    public boolean generate(String path, Set<String> outputFileSet) {
        // The base-class generation runs first, and its return value is ignored here.
        super.generate(path, outputFileSet);
        
        //an explicitly set output path overrides the given path
        if (outputPath != null) {
            path = outputPath;
        }
        // Records the path that was actually used, after any override.
        lastOutputPath = path;

        // Both sets are fetched before generation so that the bean file's paths can be added to
        // them afterwards.
        Set<String> potentialFileSet = GenerationUtils.getFileSetForKeyName(
                        getPotentiallyGeneratedFilesMap(), model);

        Set<String> fileSet = GenerationUtils.getFileSetForKeyName(getGeneratedFilesMap(), model);

        HTML5ModelFileGenerator beanFileGenerator = getBeanFileGenerator();
        // A failed bean file ends the task before any path is recorded or copied into
        // outputFileSet.
        if (!beanFileGenerator.generate(getBeanFileOutputPath(path))) {
            return false;
        }
		
		// Each path is recorded only when the generator reports one, so a null path never enters
		// either set.
		if (beanFileGenerator.getPotentialGeneratedFilePath() != null) {
			potentialFileSet.add(beanFileGenerator.getPotentialGeneratedFilePath());
		}
		if (beanFileGenerator.getLastGeneratedFilePath() != null) {
			fileSet.add(beanFileGenerator.getLastGeneratedFilePath());
		}
        
    	/** add to overall set of generated files */
        if (outputFileSet != null) {
            // Copies the paths from the whole generated-files map into the caller's set.
            GenerationUtils.flattenOutputMapIntoSet(getGeneratedFilesMap(), outputFileSet);
        }
        return true;
    }

    protected HTML5ModelFileGenerator getBeanFileGenerator() {
        // Each call builds a new generator, so settings made on one returned instance don't carry
        // over to the next call.
        HTML5ModelFileGenerator gen = new JSBeanGenerator(model, packageMap, buildContext);
        gen.setTemplatePath(templatePath);
        for (java.util.Map.Entry<String, Object> entry : contextVariables.entrySet()) {
            gen.addContextVariable(entry.getKey(), entry.getValue());
        }
        return gen;
    }
    
    /**
     * Returns the output path for the model bean file.
     * 
     * @param originalPath The original output path.
     * @return The model bean file output path.
     */
    protected String getBeanFileOutputPath(String originalPath) {
    	// Subclasses can override this to place the bean file elsewhere. Here the given path is
    	// used unchanged.
    	return originalPath;
    }

    public boolean isGenerateReferencedServices() {
        return generateReferencedServices;
    }

    public void setGenerateReferencedServices(boolean generateReferencedServices) {
        this.generateReferencedServices = generateReferencedServices;
    }
    
   
    

    public String[] getTemplateNames(boolean includeClassPackageInPath) {
        ArrayList<String> result = new ArrayList<String>();
        // The resulting array always holds exactly one entry, the bean template's name.
        result.add(getBeanFileGenerator().getTemplateName(includeClassPackageInPath));



        return result.toArray(new String[result.size()]);
    }

    protected HTML5TypeHelper getTypeHelper(Model model, BuildContext buildContext) {
        return new HTML5TypeHelper(model, buildContext);
    }


}
