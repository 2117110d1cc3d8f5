// Stand-in for the absent fiber.core model library: annotation groups (group -> item -> value) kept in file order.
package fiber.core.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import fiber.core.api.Annotations;

public class AnnotationsImpl implements Annotations {
    private final Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();

    // A copy: callers may change the returned map without touching the element. Null when absent.
    public Map<String, String> getAnnotationGroup(String group) {
        Map<String, String> items = groups.get(group);
        return items == null ? null : new LinkedHashMap<String, String>(items);
    }

    public String getAnnotationItem(String group, String item) {
        Map<String, String> items = groups.get(group);
        return items == null ? null : items.get(item);
    }

    public void setAnnotationItem(String group, String item, String value) {
        Map<String, String> items = groups.get(group);
        if (items == null) {
            items = new LinkedHashMap<String, String>();
            groups.put(group, items);
        }
        items.put(item, value);
    }
}
