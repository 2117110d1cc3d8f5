/*
 * Generates an ActionScript class for a structured type, placed under the package mapped to the
 * type name plus "Service".
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASClassGenerator;

import java.util.Map;

public class ASEntityServiceGenerator extends ASClassGenerator
{
    public ASEntityServiceGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext)
    {
        super(model, type, packageMap, buildContext);
    }

    @Override
    protected String getPackagePrefix(Map<String, String> packageMap)
    {
        // For a type named Order the key is OrderService, and a mapped package a.b becomes the
        // path a/b.
        String packageName = packageMap.get(type.getName() + "Service");
        return StringUtils.replaceChars(packageName, '.', '/');
    }
}
