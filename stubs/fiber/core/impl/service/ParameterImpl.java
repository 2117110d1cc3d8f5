// Stand-in for the absent fiber.core model library: a parameter of a function, method or filter.
package fiber.core.impl.service;

import fiber.core.api.Location;
import fiber.core.api.service.Parameter;
import fiber.core.api.type.Type;
import fiber.core.impl.DeclarationImpl;

public class ParameterImpl extends DeclarationImpl implements Parameter {
    private final String typeExpression;
    private Type type;

    public ParameterImpl(Location location, String name, String typeExpression) {
        super(location, name);
        this.typeExpression = typeExpression;
    }

    public String getTypeExpression() {
        return typeExpression;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
