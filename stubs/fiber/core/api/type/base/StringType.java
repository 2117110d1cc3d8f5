// Stand-in for the absent fiber.core model library: the string base type.
package fiber.core.api.type.base;

import fiber.core.api.type.Type;

public interface StringType extends Type {
}
