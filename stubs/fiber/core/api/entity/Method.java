// Stand-in for the absent fiber.core model library: a method of an entity or view.
package fiber.core.api.entity;

import fiber.core.api.service.Function;
import fiber.core.api.type.StructuredTypeChild;

public interface Method extends Function, StructuredTypeChild {
}
