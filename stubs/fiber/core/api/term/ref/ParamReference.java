// Stand-in for the absent fiber.core model library: a reference to a filter parameter.
package fiber.core.api.term.ref;

public interface ParamReference extends Reference {
    String getParamName();
}
