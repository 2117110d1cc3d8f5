/*
 * Static helpers for HTML5 code generation. They build a map from type and service names, some
 * with fixed suffixes, to package names chosen by a resolver. They list every package prefix used
 * by definitions whose generation is not suppressed, and keep a registry of default channels per
 * service type. That registry is a static map shared by all callers until `clearDefaultChannels`
 * empties it, and channel names with certain prefixes are filtered out before a list is stored.
 * The one instance field only backs the `getTypeHelper` override.
 */
package fiber.gen.html5.utils;

import fiber.core.api.Definition;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.gen.html5.HTML5PackageNameResolver;
import fiber.gen.html5.HTML5TypeHelper;
import fiber.gen.util.ServiceGenerationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HTML5GenerationUtils extends ServiceGenerationUtils {

    public static final String JS_FILE_SUFFIX = ".js";

    public static final String JS_BEAN_SUFFIX = "Beans";

    /**
     * Stays null until `setTypeHelper` is called, and `getTypeHelper` returns it as it is.
     */
    private HTML5TypeHelper typeHelper;
    /**
     * Static, so entries persist across instances and generation runs. Each stored list is a
     * filtered copy made by `setDefaultChannelsForServiceType`.
     */
    private static final Map<String, List<String>> serviceTypeDefaultChannelMap = new HashMap<String, List<String>>();

    public void setTypeHelper(HTML5TypeHelper typeHelper) {
        this.typeHelper = typeHelper;
    }

    @Override
    protected HTML5TypeHelper getTypeHelper() {
        return typeHelper;
    }

    public static Map<String, String> buildPackageMap(Model model) {
        // Uses a default resolver; the overload below accepts a caller-supplied one.
        return buildPackageMap(new HTML5PackageNameResolver(), model);
    }

    public static Map<String, String> buildPackageMap(HTML5PackageNameResolver packageNameResolver, Model model) {
        return buildHTML5PackageMap(packageNameResolver, model);
    }

    /**
     * Services are handled after types, so if a service shares a name with a type, the service's
     * package overwrites the type's entry under that shared key.
     */
    public static Map<String, String> buildHTML5PackageMap(HTML5PackageNameResolver packageNameGenerator, Model model) {
        HashMap<String, String> packageMap = new HashMap<String, String>();

        for (StructuredType type : model.getStructuredTypes()) {
            String packageName = packageNameGenerator.getPackage(model, type);
            packageMap.put(type.getName(), packageName);
            if (serverTypeIsLCDS(type)) {
                packageName = packageNameGenerator.getImplicitServicePackage(model, type);
                // For a type `Order` that passes the LCDS check, the key `OrderService` holds the
                // implicit service package, next to `Order` and `Order__MDFPackage`.
                packageMap.put(type.getName() + "Service", packageName);
            }
            packageMap.put(type.getName() + "__MDFPackage", packageNameGenerator.getMDDPackage(model, type));
        }

        for (Service service : model.getServices()) {
            String packageName = packageNameGenerator.getPackage(model, service);
            // A service `Foo` is stored under both `Foo` and `_Super_Foo`, with the same package.
            packageMap.put("_Super_" + service.getName(), packageName);
            packageMap.put(service.getName(), packageName);
        }
        return packageMap;
    }

    //List packages from a to a.b.c.d, including all levels
    public List<String> getPackageReferences(Model model, Map<String, String> packageMap) {
        List<String> result = new ArrayList<String>();
        for (StructuredType type : model.getStructuredTypes()) {
            final String suppressGen =
                type.getAnnotationItem("ActionScriptGeneration", "SuppressTypeGeneration");
            // Suppression needs the exact lowercase string "true" here, which is stricter than the
            // `Boolean.parseBoolean` check used by the wrapper generator.
            if ("true".equals(suppressGen)) {
                continue;
            }

            addPackagesForDefinition(result, packageMap, type);
        }
        for (Service service : model.getServices()) {
            final String suppressGen =
                service.getAnnotationItem("ActionScriptGeneration", "SuppressServiceGeneration");
            if ("true".equals(suppressGen)) {
                continue;
            }

            addPackagesForDefinition(result, packageMap, service);
        }
        return result;
    }

    private void addPackagesForDefinition(final List<String> packageReferences,
            final Map<String, String> packageMap, final Definition def) {
        // The map needs an entry for every type and service name that is not suppressed, because
        // the result is dereferenced straight away.
        String fullPackage = packageMap.get(def.getName());
        StringBuilder current = new StringBuilder();
        if (fullPackage.contains(".")) {
            // Turning dots into commas and then splitting yields each segment. For example,
            // "com.acme.model" adds "com", then "com.acme", then "com.acme.model".
            for (String part : fullPackage.replace('.', ',').split(",")) {
                if (current.length() > 0) {
                    current.append('.');
                }
                current.append(part);
                uniqueAdd(packageReferences, current.toString());
            }
        } else {
            uniqueAdd(packageReferences, fullPackage);
        }
    }

    /**
     * Uses a linear `indexOf`, which compares with `equals`. The result keeps first-seen order,
     * with each entry appearing once.
     */
    private void uniqueAdd(final List list, final Object item) {
        if (list.indexOf(item) < 0) {
            list.add(item);
        }
    }

    public static boolean hasDefaultChannelsForServiceType(final String serviceType) {
        List<String> test = null;
        if (serviceTypeDefaultChannelMap.containsKey(serviceType)) {
            test = serviceTypeDefaultChannelMap.get(serviceType);
        }
        // True only when a non-empty list has been registered for the type.
        return (test != null && !test.isEmpty());
    }

    /**
     * A non-empty stored list comes back as an unmodifiable view. Otherwise a new mutable empty
     * list is returned, so changes the caller makes to it never reach the registry.
     */
    public static List<String> getDefaultChannelsForServiceType(final String serviceType) {
        List<String> result = null;
        if (serviceTypeDefaultChannelMap.containsKey(serviceType)) {
            result = serviceTypeDefaultChannelMap.get(serviceType);
            if (result != null && !result.isEmpty()) {
                result = Collections.unmodifiableList(result);
            }
        }
        if (result == null) {
            result = new ArrayList<String>();
        }
        return result;
    }

    public static void setDefaultChannelsForServiceType(final String serviceType,
            final List<String> defaultChannels) {
        final List<String> validChannels = new ArrayList<String>();
        for (final String channel : defaultChannels) {
            // The prefix test is case-sensitive. For example, ["AMFX-secure", "HTTP"] is stored as
            // ["HTTP"].
            if (!channel.startsWith("RTMP") && !channel.startsWith("StreamingAMF")
                    && !channel.startsWith("AMFX")) {
                validChannels.add(channel);
            }
        }
        // Replaces any earlier list for this type. The stored list is a new copy, so later edits
        // to the caller's list do not affect it.
        serviceTypeDefaultChannelMap.put(serviceType, validChannels);
    }

    /**
     * Removes the channel lists for every service type.
     */
    public static void clearDefaultChannels() {
        serviceTypeDefaultChannelMap.clear();
    }

    public static boolean isFirstLevelPackage(final String packageName) {
        if (packageName == null) {
            throw new IllegalArgumentException(packageName);
        }
        // For example, "com" returns true and "com.acme" returns false.
        return (!packageName.contains("."));
    }

}
