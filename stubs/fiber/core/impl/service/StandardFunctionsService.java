// Stand-in for the absent fiber.core model library: the built-in functions expressions may call (service "Builtin").
package fiber.core.impl.service;

import fiber.core.api.service.Function;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.LocationImpl;

// Not part of any model: expressions reach these functions by name, e.g. count(c.employees),
// contains(c.employees, e), or method-style on a collection, c.employees.salary.sum() (min, max,
// sum and avg stand for the collection aggregates). The parser types their invocations: contains
// gives boolean, size and count long, collectionSum long (integral elements) or double,
// collectionAvg double, collectionMin and collectionMax the element type.
public final class StandardFunctionsService extends ServiceImpl {
    public static final String NAME = "Builtin";

    private static final StandardFunctionsService INSTANCE = new StandardFunctionsService();

    public static final Function CONTAINS = define(INSTANCE, "contains", "collection : opaque[], element : opaque", "boolean");
    public static final Function SIZE = define(INSTANCE, "size", "collection : opaque[]", "long");
    public static final Function COUNT = define(INSTANCE, "count", "collection : opaque[]", "long");
    public static final Function COLLECTIONMIN = define(INSTANCE, "collectionMin", "collection : opaque[]", "opaque");
    public static final Function COLLECTIONMAX = define(INSTANCE, "collectionMax", "collection : opaque[]", "opaque");
    public static final Function COLLECTIONSUM = define(INSTANCE, "collectionSum", "collection : opaque[]", "double");
    public static final Function COLLECTIONAVG = define(INSTANCE, "collectionAvg", "collection : opaque[]", "double");

    private StandardFunctionsService() {
        super(new LocationImpl("(built-in functions)"), NAME);
    }

    public static StandardFunctionsService getInstance() {
        return INSTANCE;
    }

    // Adds a function with a signature over base types only, linked at once.
    static Function define(ServiceImpl service, String name, String parameters, String returnType) {
        FunctionImpl function = FunctionImpl.newPrototype(service.getLocation(), name, parameters, returnType);
        function.resolveSignature(null, new BuildContextImpl());
        service.addFunction(function);
        return function;
    }
}
