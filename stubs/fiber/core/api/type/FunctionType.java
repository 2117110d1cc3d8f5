// Stand-in for the absent fiber.core model library: the signature of a function or filter.
package fiber.core.api.type;

import java.util.List;

public interface FunctionType extends Type {
    int getArity();

    String getParameterName(int index);

    List<String> getParameterNames();

    Type getParameterType(int index);

    Type getParameterType(String name);

    List<Type> getParameterTypes();

    Type getReturnType();
}
