// Stand-in for the absent fiber.core model library: a method of an entity or view (a function owned by the type).
package fiber.core.impl.entity;

import java.util.List;

import fiber.core.api.Location;
import fiber.core.api.entity.Method;
import fiber.core.api.type.Type;
import fiber.core.impl.service.FunctionImpl;
import fiber.core.impl.type.FunctionTypeImpl;
import fiber.core.impl.type.MethodTypeImpl;

public class MethodImpl extends FunctionImpl implements Method {
    public MethodImpl(Location location, String name) {
        super(location, name);
    }

    @Override
    protected FunctionTypeImpl newSignature(List<String> names, List<Type> types, Type returnType) {
        return new MethodTypeImpl(names, types, returnType);
    }
}
