// Stand-in for the absent fiber.core model library: parses expression text of a model file into linked, typed terms.
package fiber.core.impl.term;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.term.Term;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.literal.BooleanLiteral;
import fiber.core.api.term.literal.CharacterLiteral;
import fiber.core.api.term.literal.DoubleLiteral;
import fiber.core.api.term.literal.FloatLiteral;
import fiber.core.api.term.literal.IntegerLiteral;
import fiber.core.api.term.literal.LongLiteral;
import fiber.core.api.term.literal.StringLiteral;
import fiber.core.api.term.logic.AndTerm;
import fiber.core.api.term.logic.NotTerm;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.ParamReference;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.SourceReference;
import fiber.core.api.term.ref.ThisReference;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.api.view.Source;
import fiber.core.api.view.View;
import fiber.core.impl.service.FilterFunctionsService;
import fiber.core.impl.service.StandardFunctionsService;
import fiber.core.impl.term.LiteralTerms.BooleanLiteralImpl;
import fiber.core.impl.term.LiteralTerms.CharacterLiteralImpl;
import fiber.core.impl.term.LiteralTerms.DoubleLiteralImpl;
import fiber.core.impl.term.LiteralTerms.FloatLiteralImpl;
import fiber.core.impl.term.LiteralTerms.IntegerLiteralImpl;
import fiber.core.impl.term.LiteralTerms.LongLiteralImpl;
import fiber.core.impl.term.LiteralTerms.StringLiteralImpl;
import fiber.core.impl.term.OperatorTerms.CoercionImpl;
import fiber.core.impl.term.ReferenceTerms.CollectionPropertyRef;
import fiber.core.impl.term.ReferenceTerms.FunctionRef;
import fiber.core.impl.term.ReferenceTerms.Param;
import fiber.core.impl.term.ReferenceTerms.PropertyRef;
import fiber.core.impl.term.ReferenceTerms.SourceRef;
import fiber.core.impl.term.ReferenceTerms.This;
import fiber.core.impl.type.CollectionTypeImpl;
import fiber.core.impl.type.base.BooleanTypeImpl;
import fiber.core.impl.type.base.DoubleTypeImpl;
import fiber.core.impl.type.base.LongTypeImpl;
import fiber.core.impl.type.base.StringTypeImpl;

/*
 * One parser serves one scope: the type "this" denotes (an entity or a view, whose sources are
 * then names too), the parameters of the filter or function, the model (services) and the two
 * function services (built-in functions, filter functions). Names are linked while parsing; an
 * error is reported to the build context at the expression's location and the parse returns null.
 *
 * Three entry points: parseExpression (general expressions), parseCriteria (a criteria filter:
 * conditions joined by &&, each an Invocation of a filter function), parseOrder (a comma list of
 * "path [asc|desc]", each an Invocation of the ascending or descending filter function).
 */
public class TermParser {
    private static final Map<String, String> BUILTIN_ALIASES = new HashMap<String, String>();
    private static final Map<String, String> NEGATED_FILTER_FUNCTIONS = new HashMap<String, String>();
    private static final Map<String, String> COMPARISON_FUNCTIONS = new HashMap<String, String>();

    static {
        BUILTIN_ALIASES.put("min", "collectionMin");
        BUILTIN_ALIASES.put("max", "collectionMax");
        BUILTIN_ALIASES.put("sum", "collectionSum");
        BUILTIN_ALIASES.put("avg", "collectionAvg");
        NEGATED_FILTER_FUNCTIONS.put("like", "notLike");
        NEGATED_FILTER_FUNCTIONS.put("contains", "notContains");
        NEGATED_FILTER_FUNCTIONS.put("equals", "notEquals");
        COMPARISON_FUNCTIONS.put("==", "equals");
        COMPARISON_FUNCTIONS.put("!=", "notEquals");
        COMPARISON_FUNCTIONS.put("<", "lessThan");
        COMPARISON_FUNCTIONS.put("<=", "lessEquals");
        COMPARISON_FUNCTIONS.put(">", "greaterThan");
        COMPARISON_FUNCTIONS.put(">=", "greaterEquals");
    }

    private final BuildContext context;
    private Model model;
    private Type thisType;
    private FunctionType parameters;
    private final Service builtins;
    private final Service filterFunctions;

    // State of the parse in progress.
    private String text;
    private Location base;
    private List<Token> tokens;
    private int pos;
    private boolean filterMode;

    // A parser using the standard built-in and filter function services.
    public TermParser(BuildContext context) {
        this.context = context;
        this.builtins = StandardFunctionsService.getInstance();
        this.filterFunctions = FilterFunctionsService.getInstance();
    }

    public TermParser setModel(Model model) {
        this.model = model;
        return this;
    }

    // What "this" denotes: an entity or view (whose properties, and sources for a view, are then
    // names too), or for a validation the type of the value being validated.
    public TermParser setThisType(Type type) {
        this.thisType = type;
        return this;
    }

    // The parameters ":name" may refer to (a filter's or function's signature).
    public TermParser setParameters(FunctionType signature) {
        this.parameters = signature;
        return this;
    }

    // A general expression (derived property, source property, source filter/index, selector, validation).
    public Term parseExpression(String expression, Location location) {
        try {
            start(expression, location, false);
            Term term = parseTernary();
            expectEnd();
            return term;
        } catch (ParseError e) {
            return null;
        }
    }

    // A criteria filter: conditions joined by &&, each a comparison, like(a, p), contains(c, x) or their negation.
    public Term parseCriteria(String expression, Location location) {
        try {
            start(expression, location, true);
            Term term = toCriteria(parseTernary());
            expectEnd();
            return term;
        } catch (ParseError e) {
            return null;
        }
    }

    // An order specification "path [asc|desc], ..."; each item becomes ascending(path) or descending(path).
    public List<Invocation> parseOrder(String expression, Location location) {
        List<Invocation> result = new ArrayList<Invocation>();
        try {
            start(expression, location, true);
            if (peek().kind == Kind.END) {
                return result;
            }
            do {
                result.add(parseOrderItem());
            } while (accept(","));
            expectEnd();
            return result;
        } catch (ParseError e) {
            return null;
        }
    }

    // The term converted to the declared type, unchanged when it already has that type, or null (with an error) when it cannot be converted.
    public Term coerce(Term term, Type declared, Location location) {
        Type actual = term.getType();
        if (declared == null || actual == null || actual.equals(declared)) {
            return term;
        }
        if (!actual.canCoerceTo(declared)) {
            context.error(location, "Expression \"{0}\" of type {1} cannot be used as {2}", term, actual.getExpression(),
                    declared.getExpression());
            return null;
        }
        return new CoercionImpl(term, declared);
    }

    // The first data property of every path from "this" in the terms (the roots a filter depends on).
    public static Collection<DataProperty> dataPropertyRoots(Collection<? extends Term> terms) {
        Set<DataProperty> roots = new LinkedHashSet<DataProperty>();
        PropertyReferenceCollector collector = new PropertyReferenceCollector();
        for (Term term : terms) {
            if (term == null) {
                continue;
            }
            for (PropertyReference ref : collector.collect(term)) {
                if (ref.getBaseTerm() instanceof ThisReference && ref.getProperty() instanceof DataProperty) {
                    roots.add((DataProperty) ref.getProperty());
                }
            }
        }
        return roots;
    }

    // ---------------------------------------------------------------- criteria and order

    private Term toCriteria(Term term) {
        if (term instanceof AndTerm) {
            AndTerm and = (AndTerm) term;
            return new OperatorTerms.And(term.getLocation(), toCriteria(and.getLeft()), toCriteria(and.getRight()),
                    BooleanTypeImpl.getInstance());
        }
        if (term instanceof OperatorTerms.BinaryTermImpl) {
            OperatorTerms.BinaryTermImpl binary = (OperatorTerms.BinaryTermImpl) term;
            String name = COMPARISON_FUNCTIONS.get(binary.getOperator());
            if (name != null) {
                return filterInvocation(term.getLocation(), name, binary.getLeft(), binary.getRight());
            }
        }
        if (term instanceof NotTerm && isFilterInvocation(((NotTerm) term).getTerm())) {
            Invocation inner = (Invocation) ((NotTerm) term).getTerm();
            String negated = NEGATED_FILTER_FUNCTIONS.get(((FunctionReference) inner.getTarget()).getFunctionName());
            if (negated != null) {
                return filterInvocation(term.getLocation(), negated, inner.getArguments().toArray(new Term[0]));
            }
        }
        if (isFilterInvocation(term)) {
            Invocation invocation = (Invocation) term;
            String name = ((FunctionReference) invocation.getTarget()).getFunctionName();
            if (!name.equals("ascending") && !name.equals("descending")) {
                return filterInvocation(term.getLocation(), name, invocation.getArguments().toArray(new Term[0]));
            }
        }
        throw error(term.getLocation(), "A criteria condition must be a comparison (==, !=, <, <=, >, >=), "
                + "like(a, pattern), contains(collection, x) or one of these negated with !, joined by &&; found \"{0}\"", term);
    }

    private boolean isFilterInvocation(Term term) {
        return term instanceof Invocation && ((Invocation) term).getTarget() instanceof FunctionReference
                && ((FunctionReference) ((Invocation) term).getTarget()).getService() == filterFunctions;
    }

    // Operands are property paths, parameters or literals.
    private Invocation filterInvocation(Location location, String name, Term... args) {
        Function function = filterFunctions.getFunction(name);
        if (function == null) {
            throw error(location, "Unknown filter function \"{0}\"", name);
        }
        int expected = name.equals("ascending") || name.equals("descending") ? 1 : 2;
        if (args.length != expected) {
            throw error(location, "Filter function {0}() takes {1} argument(s)", name, expected);
        }
        for (Term arg : args) {
            if (!isPath(arg) && !(arg instanceof ParamReference) && !isLiteral(arg)) {
                throw error(arg.getLocation(), "Filter operands must be property paths, :parameters or literals; found \"{0}\"", arg);
            }
        }
        boolean contains = name.equals("contains") || name.equals("notContains");
        if (contains && args[0].getType() != null && !args[0].getType().isCollectionType()) {
            throw error(args[0].getLocation(), "The first argument of {0}() must be a collection; \"{1}\" is not", name, args[0]);
        }
        return new InvocationImpl(location, new FunctionRef(location, filterFunctions, function), Arrays.asList(args),
                expected == 1 ? null : BooleanTypeImpl.getInstance());
    }

    private Invocation parseOrderItem() {
        Token first = peek();
        Term term = parseTernary();
        if (isFilterInvocation(term)) {
            Invocation invocation = (Invocation) term;
            String name = ((FunctionReference) invocation.getTarget()).getFunctionName();
            if (name.equals("ascending") || name.equals("descending")) {
                requirePath(invocation.getArguments().isEmpty() ? term : invocation.getArguments().get(0));
                return filterInvocation(term.getLocation(), name, invocation.getArguments().toArray(new Term[0]));
            }
        }
        requirePath(term);
        String direction = "ascending";
        Token next = peek();
        if (next.kind == Kind.IDENT) {
            if (next.text.equals("desc") || next.text.equals("descending")) {
                direction = "descending";
            } else if (!next.text.equals("asc") && !next.text.equals("ascending")) {
                throw error(at(next), "Expected asc, desc or a comma after \"{0}\"", term);
            }
            pos++;
        }
        return filterInvocation(at(first), direction, term);
    }

    private void requirePath(Term term) {
        if (!isPath(term)) {
            throw error(term.getLocation(), "An order item must be a property path; found \"{0}\"", term);
        }
    }

    // A chain of property references starting at this or at a view source.
    private static boolean isPath(Term term) {
        Term t = term;
        while (t instanceof PropertyReference) {
            t = ((PropertyReference) t).getBaseTerm();
        }
        return t != term && (t instanceof ThisReference || t instanceof SourceReference);
    }

    private static boolean isLiteral(Term term) {
        return term instanceof BooleanLiteral || term instanceof CharacterLiteral
                || term instanceof StringLiteral || term instanceof IntegerLiteral
                || term instanceof LongLiteral || term instanceof FloatLiteral || term instanceof DoubleLiteral;
    }

    // ---------------------------------------------------------------- expressions

    private Term parseTernary() {
        Term condition = parseBinary(0);
        Token question = peek();
        if (!accept("?")) {
            return condition;
        }
        requireType(condition, BooleanTypeImpl.getInstance(), "?:");
        Term then = parseTernary();
        expect(":");
        Term otherwise = parseTernary();
        return new OperatorTerms.Ternary(at(question), condition, then, otherwise, widest(then.getType(), otherwise.getType()));
    }

    // Binary operators by precedence level, loosest first.
    private static final String[][] LEVELS = { { "||" }, { "&&" }, { "==", "!=" }, { "<", "<=", ">", ">=" }, { "+", "-" },
            { "*", "/", "%" } };

    private Term parseBinary(int level) {
        if (level == LEVELS.length) {
            return parseUnary();
        }
        Term left = parseBinary(level + 1);
        while (true) {
            Token op = peek();
            if (filterMode && LEVELS[level][0].equals("<") && op.kind == Kind.IDENT && op.text.equals("like")) {
                pos++;
                left = filterInvocation(at(op), "like", left, parseBinary(level + 1));
                continue;
            }
            if (op.kind != Kind.OP || !contains(LEVELS[level], op.text)) {
                return left;
            }
            pos++;
            Term right = parseBinary(level + 1);
            left = OperatorTerms.newBinaryTerm(op.text, at(op), left, right, binaryType(op, left, right));
        }
    }

    private Type binaryType(Token op, Term left, Term right) {
        String o = op.text;
        Type l = left.getType();
        Type r = right.getType();
        if (o.equals("&&") || o.equals("||")) {
            requireType(left, BooleanTypeImpl.getInstance(), o);
            requireType(right, BooleanTypeImpl.getInstance(), o);
            return BooleanTypeImpl.getInstance();
        }
        if (o.equals("==") || o.equals("!=") || o.length() <= 2 && (o.startsWith("<") || o.startsWith(">"))) {
            if (l != null && r != null && !l.canCoerceTo(r) && !r.canCoerceTo(l)) {
                throw error(at(op), "Cannot compare \"{0}\" ({1}) with \"{2}\" ({3})", left, l.getExpression(), right,
                        r.getExpression());
            }
            return BooleanTypeImpl.getInstance();
        }
        if (l == null || r == null) {
            return l == null ? r : l;
        }
        Type string = StringTypeImpl.getInstance();
        if (o.equals("+") && (l.equals(string) || r.equals(string))) {
            return string;
        }
        if (!l.isNumericType() || !r.isNumericType()) {
            throw error(at(op), "Operator {0} needs numbers{1}; found \"{2}\" ({3}) and \"{4}\" ({5})", o,
                    o.equals("+") ? " or strings" : "", left, l.getExpression(), right, r.getExpression());
        }
        return widest(l, r);
    }

    private Term parseUnary() {
        Token op = peek();
        if (accept("!")) {
            Term operand = parseUnary();
            if (!(isFilterInvocation(operand))) {
                requireType(operand, BooleanTypeImpl.getInstance(), "!");
            }
            return new OperatorTerms.Not(at(op), operand, BooleanTypeImpl.getInstance());
        }
        if (accept("-")) {
            Term operand = parseUnary();
            Term folded = negateLiteral(operand);
            if (folded != null) {
                return folded;
            }
            if (operand.getType() != null && !operand.getType().isNumericType()) {
                throw error(at(op), "Unary - needs a number; found \"{0}\"", operand);
            }
            return new OperatorTerms.UnaryMinus(at(op), operand, operand.getType());
        }
        return parsePostfix(parsePrimary());
    }

    private static Term negateLiteral(Term t) {
        if (t instanceof IntegerLiteral) {
            return new IntegerLiteralImpl(t.getLocation(), -((IntegerLiteral) t).getValue());
        }
        if (t instanceof LongLiteral) {
            return new LongLiteralImpl(t.getLocation(), -((LongLiteral) t).getValue());
        }
        if (t instanceof FloatLiteral) {
            return new FloatLiteralImpl(t.getLocation(), -((FloatLiteral) t).getValue());
        }
        if (t instanceof DoubleLiteral) {
            return new DoubleLiteralImpl(t.getLocation(), -((DoubleLiteral) t).getValue());
        }
        return null;
    }

    private Term parsePostfix(Term term) {
        while (peek().is(".")) {
            pos++;
            Token name = expectIdent();
            if (peek().is("(")) {
                Function function = builtin(name.text);
                if (function == null) {
                    throw error(at(name), "Unknown function \"{0}\"", name.text);
                }
                List<Term> args = new ArrayList<Term>();
                args.add(term);
                args.addAll(parseArguments());
                term = invoke(at(name), builtins, function, args);
            } else {
                term = property(term, name);
            }
        }
        return term;
    }

    private Term property(Term base, Token name) {
        Type type = base.getType();
        if (type != null && type.isCollectionType() && type.getLeafType().isStructuredType()) {
            Property property = ((StructuredType) type.getLeafType()).getProperty(name.text);
            if (property == null) {
                throw error(at(name), "Type {0} has no property \"{1}\"", type.getLeafType().getExpression(), name.text);
            }
            Type propertyType = property.getType();
            return new CollectionPropertyRef(at(name), base, property, propertyType == null ? null
                    : new CollectionTypeImpl(propertyType.getLeafType()));
        }
        if (type == null || !type.isStructuredType()) {
            throw error(at(name), "\"{0}\" has no properties; cannot use \".{1}\"", base, name.text);
        }
        Property property = ((StructuredType) type).getProperty(name.text);
        if (property == null) {
            throw error(at(name), "Type {0} has no property \"{1}\"", type.getExpression(), name.text);
        }
        return new PropertyRef(at(name), base, property);
    }

    private Term parsePrimary() {
        Token t = next();
        Location loc = at(t);
        switch (t.kind) {
        case STRING:
            return new StringLiteralImpl(loc, t.text);
        case CHAR:
            return new CharacterLiteralImpl(loc, t.text.charAt(0));
        case NUMBER:
            return number(t);
        case IDENT:
            return identifier(t);
        case OP:
            if (t.is("(")) {
                Term inner = parseTernary();
                expect(")");
                return inner;
            }
            if (t.is(":")) {
                return parameter(expectIdent());
            }
            break;
        default:
            break;
        }
        throw error(loc, "Unexpected {0}", t.describe());
    }

    private Term number(Token t) {
        String s = t.text;
        char last = Character.toLowerCase(s.charAt(s.length() - 1));
        try {
            if (last == 'l') {
                return new LongLiteralImpl(at(t), Long.parseLong(s.substring(0, s.length() - 1)));
            }
            if (last == 'f') {
                return new FloatLiteralImpl(at(t), Float.parseFloat(s.substring(0, s.length() - 1)));
            }
            if (last == 'd' || s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0) {
                return new DoubleLiteralImpl(at(t), Double.parseDouble(last == 'd' ? s.substring(0, s.length() - 1) : s));
            }
            return new IntegerLiteralImpl(at(t), Integer.parseInt(s));
        } catch (NumberFormatException e) {
            throw error(at(t), "Invalid number \"{0}\" (an integer above 2147483647 needs the suffix L)", s);
        }
    }

    private Term identifier(Token t) {
        String name = t.text;
        Location loc = at(t);
        if (name.equals("this")) {
            if (thisType == null) {
                throw error(loc, "\"this\" is not available here");
            }
            return new This(loc, thisType);
        }
        if (name.equals("true") || name.equals("false")) {
            return new BooleanLiteralImpl(loc, name.equals("true"));
        }
        if (peek().is("(")) {
            Function function = filterMode && filterFunctions != null ? filterFunctions.getFunction(name) : null;
            if (function != null) {
                return invoke(loc, filterFunctions, function, parseArguments());
            }
            function = builtin(name);
            if (function == null) {
                throw error(loc, "Unknown function \"{0}\"", name);
            }
            return invoke(loc, builtins, function, parseArguments());
        }
        if (thisType instanceof View) {
            for (Source source : ((View) thisType).getSources()) {
                if (source.getName().equals(name)) {
                    return new SourceRef(loc, new This(loc, thisType), source);
                }
            }
        }
        Property property = thisType != null && thisType.isStructuredType() ? ((StructuredType) thisType).getProperty(name)
                : null;
        if (property != null) {
            return new PropertyRef(loc, new This(loc, thisType), property);
        }
        if (parameters != null && parameters.getParameterNames().contains(name)) {
            return parameter(t);
        }
        Service service = model == null ? null : model.getService(name);
        if (service != null && peek().is(".")) {
            pos++;
            Token fname = expectIdent();
            Function function = service.getFunction(fname.text);
            if (function == null) {
                throw error(at(fname), "Service {0} has no function \"{1}\"", name, fname.text);
            }
            if (!peek().is("(")) {
                throw error(at(fname), "Expected ( after {0}.{1}", name, fname.text);
            }
            return invoke(at(fname), service, function, parseArguments());
        }
        throw error(loc, "Unknown name \"{0}\"", name);
    }

    private Term parameter(Token name) {
        int index = parameters == null ? -1 : parameters.getParameterNames().indexOf(name.text);
        if (index >= 0) {
            return new Param(at(name), name.text, parameters.getParameterType(index));
        }
        throw error(at(name), "Unknown parameter \"{0}\"", name.text);
    }

    private List<Term> parseArguments() {
        expect("(");
        List<Term> args = new ArrayList<Term>();
        if (accept(")")) {
            return args;
        }
        do {
            args.add(parseTernary());
        } while (accept(","));
        expect(")");
        return args;
    }

    private Function builtin(String name) {
        if (builtins == null) {
            return null;
        }
        String full = BUILTIN_ALIASES.containsKey(name) ? BUILTIN_ALIASES.get(name) : name;
        return builtins.getFunction(full);
    }

    // Built-in invocations are typed here; others take the return type of the function's signature.
    private Term invoke(Location loc, Service service, Function function, List<Term> args) {
        FunctionType signature = function.getSignature();
        Type type = signature == null ? null : signature.getReturnType();
        if (service == builtins) {
            type = builtinType(loc, function.getName(), args);
        } else if (service != filterFunctions && signature != null && signature.getArity() != args.size()
                && !"true".equalsIgnoreCase(function.getAnnotationItem("FunctionSignature", "variableArguments"))) {
            throw error(loc, "Function {0}.{1} takes {2} argument(s), not {3}", service.getName(), function.getName(),
                    signature.getArity(), args.size());
        }
        return new InvocationImpl(loc, new FunctionRef(loc, service, function), args, type);
    }

    private Type builtinType(Location loc, String name, List<Term> args) {
        int arity = name.equals("contains") ? 2 : 1;
        if (args.size() != arity) {
            throw error(loc, "Function {0}() takes {1} argument(s), not {2}", name, arity, args.size());
        }
        Type collection = args.get(0).getType();
        if (collection != null && !collection.isCollectionType()) {
            throw error(loc, "The first argument of {0}() must be a collection; \"{1}\" is not", name, args.get(0));
        }
        Type element = collection == null ? null : collection.getLeafType();
        if (name.equals("contains")) {
            return BooleanTypeImpl.getInstance();
        }
        if (name.equals("size") || name.equals("count")) {
            return LongTypeImpl.getInstance();
        }
        if (name.equals("collectionAvg")) {
            return DoubleTypeImpl.getInstance();
        }
        if (name.equals("collectionSum") && element != null) {
            return element.canCoerceTo(LongTypeImpl.getInstance()) ? LongTypeImpl.getInstance() : DoubleTypeImpl.getInstance();
        }
        return element;
    }

    // The wider of two types (numeric widening, char to string), or the first when neither widens to the other.
    private static Type widest(Type a, Type b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        return a.canCoerceTo(b) && !b.canCoerceTo(a) ? b : a;
    }

    private void requireType(Term term, Type type, String operator) {
        if (term.getType() != null && !term.getType().canCoerceTo(type)) {
            throw error(term.getLocation(), "Operator {0} needs a {1}; \"{2}\" is {3}", operator, type.getExpression(), term,
                    term.getType().getExpression());
        }
    }

    // ---------------------------------------------------------------- tokens

    private enum Kind {
        IDENT, NUMBER, STRING, CHAR, OP, END
    }

    private static final class Token {
        final Kind kind;
        final String text;
        final int offset;

        Token(Kind kind, String text, int offset) {
            this.kind = kind;
            this.text = text;
            this.offset = offset;
        }

        boolean is(String op) {
            return kind == Kind.OP && text.equals(op);
        }

        String describe() {
            return kind == Kind.END ? "end of expression" : "\"" + text + "\"";
        }
    }

    private static final String[] OPERATORS = { "&&", "||", "==", "!=", "<=", ">=", "<", ">", "!", "+", "-", "*", "/", "%", "(",
            ")", ",", ".", ":", "?" };

    private void start(String expression, Location location, boolean filter) {
        this.text = expression == null ? "" : expression;
        this.base = location;
        this.filterMode = filter;
        this.pos = 0;
        this.tokens = tokenize();
    }

    private List<Token> tokenize() {
        List<Token> list = new ArrayList<Token>();
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isJavaIdentifierStart(c)) {
                int s = i;
                while (i < n && Character.isJavaIdentifierPart(text.charAt(i))) {
                    i++;
                }
                list.add(new Token(Kind.IDENT, text.substring(s, i), s));
            } else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1))) {
                i = number(list, i);
            } else if (c == '"' || c == '\'') {
                i = quoted(list, i, c);
            } else {
                String op = null;
                for (String candidate : OPERATORS) {
                    if (text.startsWith(candidate, i)) {
                        op = candidate;
                        break;
                    }
                }
                if (op == null) {
                    throw error(at(i), "Unexpected character \"{0}\"", String.valueOf(c));
                }
                list.add(new Token(Kind.OP, op, i));
                i += op.length();
            }
        }
        list.add(new Token(Kind.END, "", n));
        return list;
    }

    private int number(List<Token> list, int start) {
        int i = start;
        int n = text.length();
        while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
            i++;
        }
        if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
            i++;
            if (i < n && (text.charAt(i) == '+' || text.charAt(i) == '-')) {
                i++;
            }
            while (i < n && Character.isDigit(text.charAt(i))) {
                i++;
            }
        }
        if (i < n && "lLfFdD".indexOf(text.charAt(i)) >= 0) {
            i++;
        }
        list.add(new Token(Kind.NUMBER, text.substring(start, i), start));
        return i;
    }

    // "..." is a string; '...' is a character when it holds exactly one, otherwise a string. Backslash escapes \" \' \\ \n \t.
    private int quoted(List<Token> list, int start, char quote) {
        StringBuilder value = new StringBuilder();
        int i = start + 1;
        int n = text.length();
        while (i < n && text.charAt(i) != quote) {
            char c = text.charAt(i++);
            if (c == '\\' && i < n) {
                char e = text.charAt(i++);
                c = e == 'n' ? '\n' : e == 't' ? '\t' : e;
            }
            value.append(c);
        }
        if (i >= n) {
            throw error(at(start), "Unterminated quoted text");
        }
        Kind kind = quote == '\'' && value.length() == 1 ? Kind.CHAR : Kind.STRING;
        list.add(new Token(kind, value.toString(), start));
        return i + 1;
    }

    private Token peek() {
        return tokens.get(pos);
    }

    private Token next() {
        Token t = tokens.get(pos);
        if (t.kind != Kind.END) {
            pos++;
        }
        return t;
    }

    private boolean accept(String op) {
        if (peek().is(op)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String op) {
        if (!accept(op)) {
            throw error(at(peek()), "Expected \"{0}\" but found {1}", op, peek().describe());
        }
    }

    private Token expectIdent() {
        Token t = next();
        if (t.kind != Kind.IDENT) {
            throw error(at(t), "Expected a name but found {0}", t.describe());
        }
        return t;
    }

    private void expectEnd() {
        if (peek().kind != Kind.END) {
            throw error(at(peek()), "Unexpected {0}", peek().describe());
        }
    }

    private static boolean contains(String[] values, String value) {
        for (String v : values) {
            if (v.equals(value)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- locations and errors

    private Location at(Token token) {
        return at(token.offset);
    }

    private Location at(int offset) {
        return new ExpressionLocation(base, offset + 1);
    }

    private ParseError error(Location location, String pattern, Object... args) {
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = text;
        context.error(location, pattern + " in \"{" + args.length + "}\"", all);
        return new ParseError();
    }

    private static final class ParseError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        ParseError() {
            super(null, null, false, false);
        }
    }

    // The location of the expression in the model file, plus the column within the expression.
    public static final class ExpressionLocation implements Location {
        private final Location base;
        private final int column;

        public ExpressionLocation(Location base, int column) {
            this.base = base;
            this.column = column;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return (base == null ? "" : base + ", ") + "expression column " + column;
        }
    }
}
