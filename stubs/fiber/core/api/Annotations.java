// Stand-in for the absent fiber.core model library: an element carrying annotation groups (group -> item -> value).
package fiber.core.api;

import java.util.Map;

public interface Annotations {
    Map<String, String> getAnnotationGroup(String group);

    String getAnnotationItem(String group, String item);

    void setAnnotationItem(String group, String item, String value);
}
