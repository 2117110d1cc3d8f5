/*
 * Sets up the model file generator to render the bean template into a file named after the model.
 */
package fiber.gen.html5.bean;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.gen.html5.HTML5ModelFileGenerator;

import java.util.Map;

public class JSBeanGenerator extends HTML5ModelFileGenerator {
    public static final String JAVASCRIPT_BEAN_FILE = "JSBean.ftl";
    
    private String className;
    
    public JSBeanGenerator(Model model, Map<String, String> packageMap, BuildContext buildContext) {
        super(model, packageMap, buildContext);
        setTemplateName(JAVASCRIPT_BEAN_FILE);
        // Without a model no filename is set. A model named "Shop" gives "ShopBeans.js".
        if(model != null) {
            this.className = model.getName()+"Beans";
            setFilename(className + ".js");
        }
    }    

 
}
