// Stand-in for the absent fiber.core model library: the style of a property: validations and localizable messages by aspect.
package fiber.core.impl.style;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fiber.core.api.style.LocalizeableStyleMessage;
import fiber.core.api.style.Style;
import fiber.core.api.style.Validation;
import fiber.core.impl.AnnotationsImpl;

public class StyleImpl extends AnnotationsImpl implements Style {
    private final Map<String, LocalizeableStyleMessage> messageAspects = new LinkedHashMap<String, LocalizeableStyleMessage>();
    private final List<Validation> validations = new ArrayList<Validation>();

    public Map<String, LocalizeableStyleMessage> getMessageAspects() {
        return Collections.unmodifiableMap(messageAspects);
    }

    public void addMessage(LocalizeableStyleMessageImpl message) {
        messageAspects.put(message.getAspect(), message);
    }

    public Collection<Validation> getValidations() {
        return Collections.unmodifiableList(validations);
    }

    public void addValidation(ValidationImpl validation) {
        validations.add(validation);
    }
}
