// Stand-in for the absent fiber.core model library: a view source reached through its type.
package fiber.core.api.term.ref;

import fiber.core.api.view.Source;

public interface SourceTypeReference extends Reference {
    Source getSource();
}
