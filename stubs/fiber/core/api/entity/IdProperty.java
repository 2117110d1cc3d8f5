// Stand-in for the absent fiber.core model library: an id property of an entity.
package fiber.core.api.entity;

public interface IdProperty extends DataProperty {
}
