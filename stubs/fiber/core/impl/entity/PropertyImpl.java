// Stand-in for the absent fiber.core model library: common part of properties: owner, declared type text, linked type, style.
package fiber.core.impl.entity;

import fiber.core.api.Location;
import fiber.core.api.entity.Property;
import fiber.core.api.style.Style;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.impl.DeclarationImpl;

public abstract class PropertyImpl extends DeclarationImpl implements Property {
    private final String typeExpression;
    private StructuredType owner;
    private Type type;
    private Style style;

    protected PropertyImpl(Location location, String name, String typeExpression) {
        super(location, name);
        this.typeExpression = typeExpression;
    }

    public StructuredType getOwner() {
        return owner;
    }

    public void setOwner(StructuredType owner) {
        this.owner = owner;
    }

    // The type as written in the model file, e.g. "Order[]".
    public String getTypeExpression() {
        return typeExpression;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    // True when the leaf type is an entity: to-one and to-many associations.
    public boolean isAssociation() {
        return type != null && type.getLeafType().isEntity();
    }

    public boolean isData() {
        return false;
    }

    public boolean isSource() {
        return false;
    }
}
