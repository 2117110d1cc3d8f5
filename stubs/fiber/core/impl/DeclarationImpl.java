// Stand-in for the absent fiber.core model library: common part of named model elements (name, location, annotations).
package fiber.core.impl;

import fiber.core.api.Declaration;
import fiber.core.api.Location;

public class DeclarationImpl extends AnnotationsImpl implements Declaration {
    private final Location location;
    private final String name;

    public DeclarationImpl(Location location, String name) {
        this.location = location;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return name;
    }
}
