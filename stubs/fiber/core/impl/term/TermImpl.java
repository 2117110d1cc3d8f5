// Stand-in for the absent fiber.core model library: common state of every term (source location and static type).
package fiber.core.impl.term;

import fiber.core.api.Location;
import fiber.core.api.term.Term;
import fiber.core.api.type.Type;

public abstract class TermImpl implements Term {
    private final Location location;
    private final Type type;

    protected TermImpl(Location location, Type type) {
        this.location = location;
        this.type = type;
    }

    public Location getLocation() {
        return location;
    }

    public Type getType() {
        return type;
    }
}
