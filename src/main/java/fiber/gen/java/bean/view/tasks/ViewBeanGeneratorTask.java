package fiber.gen.java.bean.view.tasks;

import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.api.view.View;
import fiber.gen.java.bean.StructuredTypeBeanGeneratorTask;
import fiber.gen.java.bean.view.ViewChildBeanGenerator;
import fiber.gen.java.bean.view.ViewSuperBeanGenerator;
import fiber.gen.java.utils.JavaGenerationUtils;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Generator task for view java file(s).
 * <p>
 * 
 * This generator task manages two separate subclass generators:  one for "super" classes and
 * another for clients adopting the super class definition.  This generator task manages the
 * two together and retrieves results/messages in kind.
 */
public class ViewBeanGeneratorTask extends StructuredTypeBeanGeneratorTask
{
    /** the view for which beans are generated */    
    protected View view; 
    
    /**
     * constructor for view generator task
     */
    public ViewBeanGeneratorTask()
    {
    }
    
    
    /**
     * constructor for view generator task
     * 
     * @param model the parent Fiber model
     * @param view the view for which beans will be generated
     */
    public ViewBeanGeneratorTask(Model model, View view)
    {
        this();
        this.model = model;
        // Both fields hold the same view: type is the reference the inherited structured-type code
        // works with, while view keeps the View-typed reference this class needs.
        this.type = view;
        this.view = view;
    }
    
    
    /**
     * Sets the type, and the view when the type is one; any other type leaves no view, which
     * validation refuses.
     */
    @Override
    public void setStructuredType(StructuredType type)
    {
        super.setStructuredType(type);
        this.view = (type instanceof View) ? (View) type : null;
    }


    /**
     * generate superclass and subclass java files for this view
     * 
     * @param path the output path
     * @return true if generation succeeded, otherwise false 
     */    
    public boolean generate(String path)
    {
        return generate(path, null);
    }


    /**
     * generate superclass and subclass java files for this view
     * 
     * @param path the output path
     * @param outputFileSet a set to which the generated file paths will be added
     * @return true if generation succeeded, otherwise false 
     */    
    public boolean generate(String path, Set<String> outputFileSet)
    {
        // Validation runs before the package map is built or any file set is touched.
        validateStructuredType();
        
        // The package map is rebuilt on every call and must exist before the generators are
        // created, because their constructors take it.
        packageMap = JavaGenerationUtils.buildPackageMap( model, "JavaGeneration" );
        // Entries are added to the sets these calls return, keyed by the view, and they build up
        // across repeated runs.
        Set<String> potentialFileSet = GenerationUtils.getFileSetForKeyName(getPotentiallyGeneratedFilesMap(), this.view);
        Set<String> fileSet = GenerationUtils.getFileSetForKeyName(getGeneratedFilesMap(), this.view);
        
        // A configured output path takes precedence over the path argument.
        if (outputPath != null) {
            path = outputPath;
        }
        lastOutputPath = path;

        // generate superclass
        ViewSuperBeanGenerator superBeanGenerator = getSuperBeanGenerator();
        // The superclass goes first; if it fails the method returns false before the subclass is
        // attempted.
        if (! superBeanGenerator.generate(path)) {
            return false;
        }
        // Potential and actual paths are tracked separately, so a file can be recorded as
        // potential without appearing among the generated files.
        if (superBeanGenerator.getPotentialGeneratedFilePath() != null) {
            potentialFileSet.add(superBeanGenerator.getPotentialGeneratedFilePath());
        }
        if (superBeanGenerator.getLastGeneratedFilePath() != null) {
            fileSet.add(superBeanGenerator.getLastGeneratedFilePath());
        }
            
        // generate subclass
        ViewChildBeanGenerator childBeanGenerator = getChildBeanGenerator();
        // If the subclass fails, the superclass entries added above stay in both sets.
        if (! childBeanGenerator.generate(path)) {
            return false;
        }
        if (childBeanGenerator.getPotentialGeneratedFilePath() != null) {
            potentialFileSet.add(childBeanGenerator.getPotentialGeneratedFilePath());
        }
        if (childBeanGenerator.getLastGeneratedFilePath() != null) {
            fileSet.add(childBeanGenerator.getLastGeneratedFilePath());
        }
        
        if (outputFileSet != null) {
            // The whole generated-files map is flattened into the caller's set, including entries
            // from earlier runs, not just this call's two files.
            GenerationUtils.flattenOutputMapIntoSet(getGeneratedFilesMap(), outputFileSet);
        }
        
        return true;
    }
    
    
    
    /**
     * retrieve a superclass generator to use internally
     * 
     * @return a superclass generator
     */
    protected ViewSuperBeanGenerator getSuperBeanGenerator()
    {
        // A fresh generator is built on every call. Context variables are copied at this point, so
        // ones added later never reach it, and packageMap is whatever the last generate call
        // built.
        ViewSuperBeanGenerator gen = new ViewSuperBeanGenerator(model, view, packageMap, buildContext);
        gen.setTemplatePath(templatePath);
        for (Map.Entry<String,Object> me : contextVariables.entrySet()) {
            gen.addContextVariable(me.getKey(), me.getValue());
        }
        return gen;
    }
    
    
    
    /**
     * retrieve a child bean generator to use as an internal subclass generator
     * 
     * @return a child bean generator
     */
    protected ViewChildBeanGenerator getChildBeanGenerator()
    {
        ViewChildBeanGenerator gen = new ViewChildBeanGenerator(model, view, packageMap, buildContext);
        gen.setTemplatePath(templatePath);
        for (Map.Entry<String,Object> me : contextVariables.entrySet()) {
            gen.addContextVariable(me.getKey(), me.getValue());
        }
        return gen;
    }

        
    /** 
     * Ensures that our view is non-null and corresponds in the current 
     * model.
     */
    @Override
    protected void validateModelContainsType()
    {
        // A view passes only if the model holds a view with the same name that is equal to it. A
        // missing or unequal match throws IllegalArgumentException, and a null view throws
        // IllegalStateException.
        if( this.view != null )
        {
            View modelView = model.getView( this.view.getName() );
            if( modelView != null && modelView.equals( this.view ) )
            {
                return;
            }
            throw new IllegalArgumentException( "model does not contain entity" );
        }
        throw new IllegalStateException( "view cannot be null" );
    }
    
    
    
    /**
     * returns the names of the templates used to generate files with this generator
     */
    public String[] getTemplateNames(boolean includeClassPackageInPath)
    {
        ArrayList<String> result = new ArrayList<>();
        // Superclass template first, then subclass template.
        result.add(getSuperBeanGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getChildBeanGenerator().getTemplateName(includeClassPackageInPath));
        return result.toArray(new String[result.size()]);
    }

}
