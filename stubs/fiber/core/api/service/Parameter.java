// Stand-in for the absent fiber.core model library: a function parameter.
package fiber.core.api.service;

import fiber.core.api.Declaration;
import fiber.core.api.type.Type;

public interface Parameter extends Declaration {
    Type getType();
}
