// Stand-in for the absent fiber.core model library: a filter given as a literal query ("jpql:select ...").
package fiber.core.impl.entity;

import fiber.core.api.Location;
import fiber.core.api.entity.PassthroughFilter;

public class PassthroughFilterImpl extends FilterImpl implements PassthroughFilter {
    private final String query;

    public PassthroughFilterImpl(Location location, String name, String query) {
        super(location, name);
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public boolean isPassthrough() {
        return true;
    }

    public boolean isCriteriaBased() {
        return false;
    }
}
