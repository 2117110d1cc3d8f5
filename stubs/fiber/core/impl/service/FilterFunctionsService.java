// Stand-in for the absent fiber.core model library: the functions criteria and order terms are built from (service "Filter").
package fiber.core.impl.service;

import fiber.core.api.service.Function;
import fiber.core.impl.LocationImpl;

// Not part of any model. A criteria filter's term is an Invocation of one of the comparison
// functions, or an AndTerm of such; infix ==, !=, <, <=, >, >= and "like" are written for them,
// and "!" before like(...), contains(...) or equals(...) gives the negated function. Every order
// item is an Invocation of ASCENDING or DESCENDING with the property path as its one argument.
public final class FilterFunctionsService extends ServiceImpl {
    public static final String NAME = "Filter";

    private static final FilterFunctionsService INSTANCE = new FilterFunctionsService();

    private static final String PAIR = "left : opaque, right : opaque";
    private static final String MEMBER = "collection : opaque[], element : opaque";

    public static final Function EQUALS = StandardFunctionsService.define(INSTANCE, "equals", PAIR, "boolean");
    public static final Function NOT_EQUALS = StandardFunctionsService.define(INSTANCE, "notEquals", PAIR, "boolean");
    public static final Function LIKE = StandardFunctionsService.define(INSTANCE, "like", "value : string, pattern : string", "boolean");
    public static final Function NOT_LIKE = StandardFunctionsService.define(INSTANCE, "notLike", "value : string, pattern : string", "boolean");
    public static final Function CONTAINS = StandardFunctionsService.define(INSTANCE, "contains", MEMBER, "boolean");
    public static final Function NOT_CONTAINS = StandardFunctionsService.define(INSTANCE, "notContains", MEMBER, "boolean");
    public static final Function GREATER_THAN = StandardFunctionsService.define(INSTANCE, "greaterThan", PAIR, "boolean");
    public static final Function GREATER_EQUALS = StandardFunctionsService.define(INSTANCE, "greaterEquals", PAIR, "boolean");
    public static final Function LESS_THAN = StandardFunctionsService.define(INSTANCE, "lessThan", PAIR, "boolean");
    public static final Function LESS_EQUALS = StandardFunctionsService.define(INSTANCE, "lessEquals", PAIR, "boolean");
    public static final Function ASCENDING = StandardFunctionsService.define(INSTANCE, "ascending", "key : opaque", "void");
    public static final Function DESCENDING = StandardFunctionsService.define(INSTANCE, "descending", "key : opaque", "void");

    private FilterFunctionsService() {
        super(new LocationImpl("(filter functions)"), NAME);
    }

    public static FilterFunctionsService getInstance() {
        return INSTANCE;
    }
}
