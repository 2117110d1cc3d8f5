// Stand-in for the absent fiber.core model library: access to the built-in types.
package fiber.core.api.type.base;

import fiber.core.api.type.Type;

public interface BaseTypes {
    Type getBooleanType();
}
