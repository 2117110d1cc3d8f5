package fiber.gen.api;

import fiber.core.api.Model;

import java.io.Writer;

/**
 * Generator that writes one artifact for a model to a writer. Problems are reported through the
 * generator's build context; the writer is left open for the caller to close.
 */
public interface ModelGenerator {
    /**
     * Set the model before calling generate().
     */
    void setModel(Model model);

    /**
     * Writes the artifact to the writer.
     *
     * @return if generation was successful
     */
    boolean generate(Writer out);
}
