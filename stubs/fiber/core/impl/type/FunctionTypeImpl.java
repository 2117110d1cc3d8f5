// Stand-in for the absent fiber.core model library: a function signature (parameter names and types, return type).
package fiber.core.impl.type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fiber.core.api.type.FunctionType;
import fiber.core.api.type.Type;
import fiber.core.api.type.TypeVisitor;

public class FunctionTypeImpl implements FunctionType {
    private final List<String> parameterNames;
    private final List<Type> parameterTypes;
    private final Type returnType;

    public FunctionTypeImpl(List<String> parameterNames, List<Type> parameterTypes, Type returnType) {
        if (parameterNames.size() != parameterTypes.size()) {
            throw new IllegalArgumentException("parameter names and types differ in number");
        }
        this.parameterNames = Collections.unmodifiableList(new ArrayList<String>(parameterNames));
        this.parameterTypes = Collections.unmodifiableList(new ArrayList<Type>(parameterTypes));
        this.returnType = returnType;
    }

    public int getArity() {
        return parameterNames.size();
    }

    public String getParameterName(int index) {
        return parameterNames.get(index);
    }

    public List<String> getParameterNames() {
        return parameterNames;
    }

    public Type getParameterType(int index) {
        return parameterTypes.get(index);
    }

    // Null when there is no parameter of that name.
    public Type getParameterType(String name) {
        int i = parameterNames.indexOf(name);
        return i < 0 ? null : parameterTypes.get(i);
    }

    public List<Type> getParameterTypes() {
        return parameterTypes;
    }

    public Type getReturnType() {
        return returnType;
    }

    public Object accept(TypeVisitor visitor) {
        return visitor.visitFunctionType(this);
    }

    // "(name : string, limit : integer) -> Order[]"
    public String getExpression() {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < getArity(); i++) {
            sb.append(i == 0 ? "" : ", ").append(parameterNames.get(i)).append(" : ")
                    .append(parameterTypes.get(i).getExpression());
        }
        return sb.append(") -> ").append(returnType.getExpression()).toString();
    }

    public Type getLeafType() {
        return this;
    }

    public boolean isCollectionType() {
        return false;
    }

    public boolean isEntity() {
        return false;
    }

    public boolean isPersistentEntity() {
        return false;
    }

    public boolean isStructuredType() {
        return false;
    }

    public boolean isNumericType() {
        return false;
    }

    public boolean isSubtypeOf(Type type) {
        return type == this;
    }

    public boolean canCoerceTo(Type type) {
        return type == this;
    }

    @Override
    public String toString() {
        return getExpression();
    }
}
