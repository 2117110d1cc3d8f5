package fiber.gen.api;

/**
 * Implemented by generators that use templates, to report which templates they use and where they are looked up.
 */
public interface TemplateGenerator {
    String[] getTemplateNames(boolean includeClassPackageInPath);

    String getTemplatePath();

    /**
     * ASGenerator passes this path to each generator it creates, so set it before generate().
     */
    void setTemplatePath(String templatePath);
}
