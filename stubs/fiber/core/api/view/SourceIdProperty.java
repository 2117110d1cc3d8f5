// Stand-in for the absent fiber.core model library: an id property of a view.
package fiber.core.api.view;

public interface SourceIdProperty extends SourceProperty {
}
