package fiber.gen.freemarker;

/**
 * Unchecked exception for failures while producing template output, e.g. from helpers a template
 * calls.
 */
public class RuntimeTemplateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RuntimeTemplateException(String message) {
        super(message);
    }
}
