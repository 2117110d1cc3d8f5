// Stand-in for the absent fiber.core model library: an expression term of the model.
package fiber.core.api.term;

import fiber.core.api.Location;
import fiber.core.api.type.Type;

public interface Term {
    Object accept(TermVisitor visitor);

    Type getType();

    Location getLocation();
}
