// Stand-in for the absent fiber.core model library: a style attached to a property.
package fiber.core.api.style;

import java.util.Collection;
import java.util.Map;

import fiber.core.api.Annotations;

public interface Style extends Annotations {
    Map<String, LocalizeableStyleMessage> getMessageAspects();

    Collection<Validation> getValidations();
}
