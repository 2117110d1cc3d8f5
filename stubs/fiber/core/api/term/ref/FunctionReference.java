// Stand-in for the absent fiber.core model library: a reference to a service function.
package fiber.core.api.term.ref;

import fiber.core.api.service.Function;
import fiber.core.api.service.Service;

public interface FunctionReference extends Reference {
    Function getFunction();

    String getFunctionName();

    Service getService();
}
