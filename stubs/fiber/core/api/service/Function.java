// Stand-in for the absent fiber.core model library: a service function.
package fiber.core.api.service;

import java.util.List;

import fiber.core.api.Declaration;
import fiber.core.api.type.FunctionType;

public interface Function extends Declaration {
    List<Parameter> getParameters();

    FunctionType getSignature();
}
