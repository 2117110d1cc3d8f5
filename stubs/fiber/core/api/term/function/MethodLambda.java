// Stand-in for the absent fiber.core model library: a method used as a function value.
package fiber.core.api.term.function;

public interface MethodLambda extends Lambda {
}
