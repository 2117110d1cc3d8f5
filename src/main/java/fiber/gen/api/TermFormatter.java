package fiber.gen.api;

import fiber.core.api.BuildContext;
import fiber.core.api.term.Term;

/**
 * Renders a term (expression) of the model as source text of a target language.
 */
public interface TermFormatter {
    /**
     * Returns the source text for the term; problems are reported to the build context.
     */
    String format(Term term);

    BuildContext getBuildContext();

    void setBuildContext(BuildContext buildContext);
}
