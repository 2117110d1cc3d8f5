package fiber.gen.as.offline.jpql;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A recursive-descent parser for the JPQL subset the generator reads:
 * <pre>
 * SELECT ... FROM Entity [AS] a {, Entity [AS] b | , IN(path) [AS] c | join}
 *     [WHERE condition] [ORDER BY path [ASC|DESC] {, path [ASC|DESC]}]
 * </pre>
 * The select clause is skipped over. Conditions use AND, OR, NOT and parentheses over
 * comparisons, [NOT] LIKE, [NOT] BETWEEN, [NOT] IN, [NOT] MEMBER [OF], IS [NOT] NULL and
 * IS [NOT] EMPTY, with arithmetic operands. Functions, subqueries and GROUP BY are rejected.
 */
public class JPQL {

    /** Words that cannot name an alias, so that they end a path or a declaration. */
    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
        "select", "from", "where", "order", "by", "group", "having", "as", "join", "inner", "left",
        "outer", "fetch", "in", "and", "or", "not", "between", "like", "escape", "is", "null", "empty",
        "member", "of", "asc", "desc", "distinct", "true", "false", "new", "exists", "all", "any",
        "some", "update", "delete", "set", "object"));

    private static final String[] COMPARISONS = {"=", "<>", "!=", ">", ">=", "<", "<="};
    private static final int[] COMPARISON_IDS = {JPQLNode.EQUALS, JPQLNode.NOT_EQUALS, JPQLNode.NOT_EQUALS,
        JPQLNode.GREATER_THAN, JPQLNode.GREATER_OR_EQUAL, JPQLNode.LESS_THAN, JPQLNode.LESS_OR_EQUAL};

    private final Reader reader;
    private List<Token> tokens;
    private int pos;
    /** The token index of the latest syntax error, to report the attempt that got furthest. */
    private int errorPos;

    public JPQL(Reader reader) {
        this.reader = reader;
    }

    /** Parses the whole query and returns its SELECT node. */
    public JPQLNode parseQuery() throws ParseException {
        tokens = JPQLLexer.tokenize(read());
        pos = 0;
        JPQLNode query = new JPQLNode(JPQLNode.SELECT, expect("select"));
        query.add(parseSelectClause()).add(parseFrom());
        if (at("where")) {
            query.add(close(new JPQLNode(JPQLNode.WHERE, next()).add(parseOr())));
        }
        if (at("order")) {
            query.add(parseOrderBy());
        }
        if (peek().kind != Token.EOF) {
            throw error("end of query");
        }
        return close(query);
    }

    private String read() throws ParseException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        try {
            for (int n; (n = reader.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new ParseException("Cannot read the query: " + e.getMessage());
        }
        return text.toString();
    }

    /** Skips the select expressions up to FROM; the node has no children. */
    private JPQLNode parseSelectClause() throws ParseException {
        JPQLNode clause = new JPQLNode(JPQLNode.SELECT_CLAUSE, peek());
        if (at("from")) {
            throw error("select expression");
        }
        int depth = 0;
        while (depth > 0 || !at("from")) {
            if (peek().kind == Token.EOF) {
                throw error("FROM");
            }
            depth += at("(") ? 1 : at(")") ? -1 : 0;
            pos++;
        }
        return close(clause);
    }

    /** The FROM node's children are the declarations and joins, flattened in source order. */
    private JPQLNode parseFrom() throws ParseException {
        JPQLNode from = new JPQLNode(JPQLNode.FROM, expect("from"));
        from.add(parseRangeDeclaration());
        while (true) {
            if (accept(",")) {
                from.add(at("in") && is(peek(1), "(") ? parseCollectionMember() : parseRangeDeclaration());
            } else if (at("join") || at("inner") || at("left")) {
                from.add(parseJoin());
            } else {
                return close(from);
            }
        }
    }

    /** <code>Entity [AS] alias</code>; the entity name may be a keyword and may be dotted. */
    private JPQLNode parseRangeDeclaration() throws ParseException {
        Token first = peek();
        JPQLNode name = new JPQLNode(JPQLNode.ENTITY_NAME, word());
        while (accept(".")) {
            word();
        }
        JPQLNode item = new JPQLNode(JPQLNode.FROM_ITEM, first).add(close(name));
        return close(item.add(parseAlias()));
    }

    /** <code>IN(path) [AS] alias</code>, which declares the same as an inner join. */
    private JPQLNode parseCollectionMember() throws ParseException {
        JPQLNode join = new JPQLNode(JPQLNode.INNER_JOIN, expect("in"));
        expect("(");
        join.add(parsePath());
        expect(")");
        return close(join.add(parseAlias()));
    }

    /** <code>[INNER] JOIN</code> or <code>LEFT [OUTER] JOIN</code>, optionally FETCH, path and alias. */
    private JPQLNode parseJoin() throws ParseException {
        Token first = peek();
        boolean outer = accept("left");
        if (outer) {
            accept("outer");
        } else {
            accept("inner");
        }
        expect("join");
        boolean fetch = accept("fetch");
        int id = fetch ? (outer ? JPQLNode.OUTER_FETCH_JOIN : JPQLNode.INNER_FETCH_JOIN)
                : (outer ? JPQLNode.OUTER_JOIN : JPQLNode.INNER_JOIN);
        JPQLNode join = new JPQLNode(id, first).add(parsePath());
        if (!fetch || at("as") || isAlias(peek())) {
            join.add(parseAlias());
        }
        return close(join);
    }

    private JPQLNode parseAlias() throws ParseException {
        accept("as");
        if (!isAlias(peek())) {
            throw error("identification variable");
        }
        return leaf(JPQLNode.IDENTIFIER);
    }

    private JPQLNode parseOrderBy() throws ParseException {
        JPQLNode orderBy = new JPQLNode(JPQLNode.ORDER_BY, expect("order"));
        expect("by");
        do {
            JPQLNode item = new JPQLNode(JPQLNode.ORDER_BY_ITEM, peek()).add(parsePath());
            if (at("asc") || at("desc")) {
                item.add(leaf(at("asc") ? JPQLNode.ASCENDING : JPQLNode.DESCENDING));
            }
            orderBy.add(close(item));
        } while (accept(","));
        return close(orderBy);
    }

    /** <code>alias {. name}</code>; names after a dot may be keywords. */
    private JPQLNode parsePath() throws ParseException {
        if (!isAlias(peek())) {
            throw error("path");
        }
        JPQLNode path = new JPQLNode(JPQLNode.PATH, peek()).add(leaf(JPQLNode.IDENTIFIER));
        while (accept(".")) {
            path.add(new JPQLNode(JPQLNode.PATH_COMPONENT, word()));
        }
        return close(path);
    }

    // Conditions. AND and OR nest to the right; every node starts at the token where its
    // construct starts, so it covers leading parentheses and NOT, and ends at the last token read.

    private JPQLNode parseOr() throws ParseException {
        Token first = peek();
        JPQLNode left = parseAnd();
        if (!accept("or")) {
            return left;
        }
        return close(new JPQLNode(JPQLNode.OR, first).add(left).add(parseOr()));
    }

    private JPQLNode parseAnd() throws ParseException {
        Token first = peek();
        JPQLNode left = parseNot();
        if (!accept("and")) {
            return left;
        }
        return close(new JPQLNode(JPQLNode.AND, first).add(left).add(parseAnd()));
    }

    private JPQLNode parseNot() throws ParseException {
        if (at("not")) {
            return close(new JPQLNode(JPQLNode.NOT, next()).add(parseNot()));
        }
        if (!at("(")) {
            return parseSimpleCondition();
        }
        // A parenthesis opens either a condition or an arithmetic operand: try the condition
        // first, and report whichever attempt got further.
        int mark = pos;
        try {
            pos++;
            JPQLNode condition = parseOr();
            expect(")");
            return condition;
        } catch (ParseException conditionError) {
            int conditionErrorPos = errorPos;
            pos = mark;
            try {
                return parseSimpleCondition();
            } catch (ParseException operandError) {
                throw errorPos >= conditionErrorPos ? operandError : conditionError;
            }
        }
    }

    private JPQLNode parseSimpleCondition() throws ParseException {
        Token first = peek();
        JPQLNode left = parseArithmetic();
        JPQLNode node;
        boolean not;
        if (accept("is")) {
            not = accept("not");
            if (accept("null")) {
                node = new JPQLNode(JPQLNode.IS_NULL, first).add(left);
            } else {
                expect("empty");
                node = new JPQLNode(JPQLNode.IS_EMPTY, first).add(left);
            }
        } else {
            not = accept("not");
            if (accept("member")) {
                accept("of");
                node = new JPQLNode(JPQLNode.MEMBER_OF, first).add(left).add(parsePath());
            } else if (accept("like")) {
                node = new JPQLNode(JPQLNode.LIKE, first).add(left);
                node.add(close(new JPQLNode(JPQLNode.PATTERN_VALUE, peek()).add(parseArithmetic())));
                if (accept("escape")) {
                    node.add(close(new JPQLNode(JPQLNode.ESCAPE_CHARACTER, peek()).add(parsePrimary())));
                }
            } else if (accept("between")) {
                node = new JPQLNode(JPQLNode.BETWEEN, first).add(left).add(parseArithmetic());
                expect("and");
                node.add(parseArithmetic());
            } else if (accept("in")) {
                node = new JPQLNode(JPQLNode.IN, first).add(left);
                if (accept("(")) {
                    do {
                        node.add(parseArithmetic());
                    } while (accept(","));
                    expect(")");
                } else {
                    node.add(parseParameter());
                }
            } else {
                int id = not ? 0 : comparisonId(peek());
                if (id == 0) {
                    throw error("comparison operator");
                }
                pos++;
                node = new JPQLNode(id, first).add(left).add(parseArithmetic());
            }
        }
        node.setInverted(not);
        return close(node);
    }

    private static int comparisonId(Token token) {
        for (int i = 0; token.kind == Token.SYMBOL && i < COMPARISONS.length; i++) {
            if (token.image.equals(COMPARISONS[i])) {
                return COMPARISON_IDS[i];
            }
        }
        return 0;
    }

    // Arithmetic operands, left-associative.

    private JPQLNode parseArithmetic() throws ParseException {
        Token first = peek();
        JPQLNode node = parseTerm();
        while (at("+") || at("-")) {
            int id = next().image.equals("+") ? JPQLNode.ADD : JPQLNode.SUBTRACT;
            node = close(new JPQLNode(id, first).add(node).add(parseTerm()));
        }
        return node;
    }

    private JPQLNode parseTerm() throws ParseException {
        Token first = peek();
        JPQLNode node = parseFactor();
        while (at("*") || at("/")) {
            int id = next().image.equals("*") ? JPQLNode.MULTIPLY : JPQLNode.DIVIDE;
            node = close(new JPQLNode(id, first).add(node).add(parseFactor()));
        }
        return node;
    }

    /** A sign before a number becomes part of the literal; before anything else, a NEGATIVE node. */
    private JPQLNode parseFactor() throws ParseException {
        if (!at("+") && !at("-")) {
            return parsePrimary();
        }
        Token sign = next();
        int kind = peek().kind;
        if (kind == Token.INTEGER || kind == Token.DECIMAL) {
            pos++;
            int id = kind == Token.INTEGER ? JPQLNode.INTEGER_LITERAL : JPQLNode.DECIMAL_LITERAL;
            return close(new JPQLNode(id, sign));
        }
        JPQLNode operand = parseFactor();
        return sign.image.equals("+") ? operand : close(new JPQLNode(JPQLNode.NEGATIVE, sign).add(operand));
    }

    private JPQLNode parsePrimary() throws ParseException {
        Token token = peek();
        switch (token.kind) {
            case Token.INTEGER:
                return leaf(JPQLNode.INTEGER_LITERAL);
            case Token.DECIMAL:
                return leaf(JPQLNode.DECIMAL_LITERAL);
            case Token.STRING:
                return leaf(JPQLNode.STRING_LITERAL);
            default:
                break;
        }
        if (accept("(")) {
            JPQLNode operand = parseArithmetic();
            expect(")");
            return operand;
        }
        if (at("true") || at("false")) {
            return leaf(JPQLNode.BOOLEAN_LITERAL);
        }
        if (token.kind == Token.WORD && is(peek(1), "(")) {
            throw error("operand (functions are not supported)");
        }
        if (token.kind == Token.NAMED || at("?")) {
            return parseParameter();
        }
        return parsePath();
    }

    /** <code>:name</code> or <code>?N</code>; a positional parameter spans the mark and the number. */
    private JPQLNode parseParameter() throws ParseException {
        if (peek().kind == Token.NAMED) {
            return leaf(JPQLNode.NAMED_PARAMETER);
        }
        JPQLNode parameter = new JPQLNode(JPQLNode.POSITIONAL_PARAMETER, expect("?"));
        if (peek().kind != Token.INTEGER) {
            throw error("parameter number");
        }
        pos++;
        return close(parameter);
    }

    // Token helpers.

    private Token peek() {
        return peek(0);
    }

    private Token peek(int ahead) {
        return tokens.get(Math.min(pos + ahead, tokens.size() - 1));
    }

    private Token previous() {
        return tokens.get(pos - 1);
    }

    private Token next() {
        return tokens.get(pos++);
    }

    private static boolean is(Token token, String text) {
        return (token.kind == Token.WORD || token.kind == Token.SYMBOL) && token.image.equalsIgnoreCase(text);
    }

    private boolean at(String text) {
        return is(peek(), text);
    }

    private boolean accept(String text) {
        if (at(text)) {
            pos++;
            return true;
        }
        return false;
    }

    private Token expect(String text) throws ParseException {
        if (!at(text)) {
            throw error(text.toUpperCase());
        }
        return next();
    }

    /** Reads any word, keywords included. */
    private Token word() throws ParseException {
        if (peek().kind != Token.WORD) {
            throw error("name");
        }
        return next();
    }

    private static boolean isAlias(Token token) {
        return token.kind == Token.WORD && !RESERVED.contains(token.image.toLowerCase());
    }

    /** Reads the next token as a node of its own. */
    private JPQLNode leaf(int id) {
        return new JPQLNode(id, next());
    }

    /** Ends the node at the last token read. */
    private JPQLNode close(JPQLNode node) {
        node.setLastToken(previous());
        return node;
    }

    private ParseException error(String expected) {
        errorPos = pos;
        Token token = peek();
        String found = token.kind == Token.EOF ? "end of query"
                : "\"" + token.image + "\" at position " + token.beginColumn;
        return new ParseException("Encountered " + found + ", expected " + expected);
    }
}
