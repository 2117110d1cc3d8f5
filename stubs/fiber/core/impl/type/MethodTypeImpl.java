// Stand-in for the absent fiber.core model library: the signature of a filter or entity method.
package fiber.core.impl.type;

import java.util.List;

import fiber.core.api.type.MethodType;
import fiber.core.api.type.Type;
import fiber.core.api.type.TypeVisitor;

public class MethodTypeImpl extends FunctionTypeImpl implements MethodType {
    public MethodTypeImpl(List<String> parameterNames, List<Type> parameterTypes, Type returnType) {
        super(parameterNames, parameterTypes, returnType);
    }

    @Override
    public Object accept(TypeVisitor visitor) {
        return visitor.visitMethodType(this);
    }
}
