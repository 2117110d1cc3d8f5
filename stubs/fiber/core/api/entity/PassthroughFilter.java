// Stand-in for the absent fiber.core model library: a filter given as a literal query.
package fiber.core.api.entity;

public interface PassthroughFilter extends Filter {
    String getQuery();
}
