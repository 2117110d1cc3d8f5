/*
 * Chooses which properties of a structured type are output and decides whether cascading delete
 * applies. One static name list, set through setOutputPropertyNames and shared by every caller,
 * drives both getOutputProperties and isOutputProperty. While the list is null, every property
 * counts as output.
 */
package fiber.gen.as.utils;

import fiber.core.api.entity.Property;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FiberFormGenerationUtils extends ASGenerationUtils {
    private static List<String> outputPropertyNames;

    public static List<Property> getOutputProperties(StructuredType type) {
        List<Property> result = new ArrayList<Property>();
        if (outputPropertyNames == null) {
            result.addAll(type.getProperties());
        }
        else {
            // The result follows the order of the name list, and names the type lacks are skipped.
            for (String nameToLookup : outputPropertyNames) {
                Property p = type.getProperty(nameToLookup);
                if (p != null) {
                    result.add(p);
                }
            }
        }
        return result;
    }

    public static boolean isOutputProperty(Property property) {
        if (outputPropertyNames == null) {
            return true;
        }
        else {
            return outputPropertyNames.indexOf(property.getName()) > -1;
        }
    }

    /**
     * Cascade delete is reported only when a DeploymentHandler other than "default" (any case) is
     * set and CascadeDelete parses as true.
     */
    public static boolean canCascadeDelete(StructuredType type) {
        final String deploymentHandler = type.getAnnotationItem("ServerProperties", "DeploymentHandler");
        if (!StringUtils.isEmpty(deploymentHandler) && !deploymentHandler.equalsIgnoreCase("default")) {
            final String annotationValue = type.getAnnotationItem("ServerProperties",
                    "CascadeDelete");
            return (!StringUtils.isEmpty(annotationValue) && Boolean.parseBoolean(annotationValue));
        }
        return false;
    }

    public static void setOutputPropertyNames(List<String> propertyNames) {
        outputPropertyNames = propertyNames;
    }
}
