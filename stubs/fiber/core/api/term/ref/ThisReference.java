// Stand-in for the absent fiber.core model library: the reference this.
package fiber.core.api.term.ref;

public interface ThisReference extends Reference {
}
