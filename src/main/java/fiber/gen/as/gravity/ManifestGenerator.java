/*
 * Writes a bundle manifest for a model by rendering the GravityManifest.ftl template into a UTF-8
 * file, by default named after the model with an .xml extension. The template receives the package
 * map as packageMap and an ASGenerationUtils instance as util. generate(String) prepares the
 * directory and honours the overwrite flag. It then hands rendering to the inherited
 * generate(Writer) and records the relative path of the produced file.
 */
package fiber.gen.as.gravity;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.gen.as.utils.ASGenerationUtils;
import fiber.gen.freemarker.FreemarkerModelGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Map;

public class ManifestGenerator extends FreemarkerModelGenerator
{
    public static final String MANIFEST_TEMPLATE_FILE = "GravityManifest.ftl";
    
    protected Map<String, String> packageMap;
    protected String filename;
    protected boolean overwrite = true;
    
    protected ASGenerationUtils asGenerationUtils;
    
    public ManifestGenerator(Model model, Map<String, String> packageMap, BuildContext buildContext) {
        super(buildContext);
        
        setTemplateName(MANIFEST_TEMPLATE_FILE);
        // With a null model neither the model nor the filename is set, so setFilename must be
        // called before generate.
        if (model != null) {
            setModel(model);
            setFilename(model.getName() + ".xml");
        }
        
        setPackageMap(packageMap);
        
        asGenerationUtils = new ASGenerationUtils();
        
        addContextVariable("util", asGenerationUtils);
    }
    
    /**
     * Keeps the field and the template variable in step; replacing the map updates both.
     */
    public void setPackageMap(Map<String, String> packageMap) {
        this.packageMap = packageMap;
        addContextVariable("packageMap", packageMap);
    }
    
    public Map<String, String> getPackageMap() {
        return packageMap;
    }
    
    public void setFilename(String filename) {
        this.filename = filename;
    }
    
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }
    
    /**
     * Subdirectory placed between the output path and the file; an empty prefix here puts the
     * manifest directly under the given path.
     */
    protected String getPackagePrefix(Map<String, String> packageMap) {
        return "";
    }
    
    public boolean generate(String path){
        try {
            String packagePrefix = getPackagePrefix(packageMap);
            // With the empty prefix this only appends a slash, e.g. out becomes out/.
            path = path + '/' + packagePrefix;
            
            File outputPath = new File(path);
            if(!outputPath.exists()) {
                if ( !outputPath.mkdirs() ) {
                    // A directory that cannot be created is only reported; the later file open
                    // then fails and ends in the I/O error branch.
                    buildContext.warn(
                        "Unable to create directory {0}",
                        new Object[]{outputPath.getPath()}
                    );
                }
            }
            
            File manifestFile = new File(path, filename);
            // Cleared first so a skipped or failed run leaves no stale path from an earlier call.
            lastGeneratedFilePath = null;
            
            // With overwrite off, an existing manifest is kept and counted as success, though
            // lastGeneratedFilePath stays null.
            if (!overwrite && manifestFile.exists()) {
                // short-circuit generation
                return true;
            }
            
            Writer baseWriter = new OutputStreamWriter(new FileOutputStream(manifestFile), Charset.forName("UTF-8"));
            try {
                boolean success = generate(baseWriter);
                if (!success) {
                    // Opening the stream created the file, so with overwrite off it is removed;
                    // with overwrite on, the failed output is left in place.
                    if (!overwrite && manifestFile.exists()) {
                        // Delete failed file, once it is closed
                        baseWriter.close();
                        if (!manifestFile.delete()) {
                            buildContext.warn(
                                    "Unable to delete failed file {0}",
                                    new Object[]{manifestFile.getPath()}
                                );
                        }
                    }
                    return false;
                }

                // Record generated file
                lastGeneratedFilePath = packagePrefix + "/" + filename;

            } finally {
                // Runs on every exit, including the failure return; closing an already closed
                // writer has no further effect.
                baseWriter.close();
            }
            
            return true;
        } catch ( IOException e ) {
            // I/O failures, including a file that cannot be opened, are logged with the model name
            // and reported as false.
            buildContext.error(
                "An I/O exception occurred while generating bundle manifest for model\"{0}\".  Error: \"{1}\"",
                new Object[]{this.model.getName(), e.toString()}
            );
            return false;
        }
    }
}
