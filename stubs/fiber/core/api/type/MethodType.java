// Stand-in for the absent fiber.core model library: the signature of a method or filter.
package fiber.core.api.type;

public interface MethodType extends FunctionType {
}
