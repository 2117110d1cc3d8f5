// Stand-in for the absent fiber.core model library: a localizable message of a style, for one aspect.
package fiber.core.impl.style;

import fiber.core.api.style.LocalizeableStyleMessage;

public class LocalizeableStyleMessageImpl implements LocalizeableStyleMessage {
    private final String aspect;
    private final String bundle;
    private final String text;

    public LocalizeableStyleMessageImpl(String aspect, String bundle, String text) {
        this.aspect = aspect;
        this.bundle = bundle;
        this.text = text;
    }

    public String getAspect() {
        return aspect;
    }

    // The resource bundle of the message; null when none is given.
    public String getBundle() {
        return bundle;
    }

    // The message text, or its key in the bundle.
    public String getText() {
        return text;
    }
}
