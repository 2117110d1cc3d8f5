// Stand-in for the absent fiber.core model library: a view, a projection over sources.
package fiber.core.api.view;

import java.util.Collection;
import java.util.List;

import fiber.core.api.term.function.Invocation;
import fiber.core.api.type.StructuredType;

public interface View extends StructuredType {
    Collection<Source> getSources();

    Collection<SourceProperty> getSourceProperties();

    Collection<SourceIdProperty> getIdProperties();

    List<Invocation> getOrderTerms();
}
