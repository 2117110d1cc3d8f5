package fiber.gen.as.offline.jpql;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree built by {@link JPQL}. A node spans its whole construct, from its first to
 * its last token, including a leading NOT and any parentheses around its operands. Children are
 * kept in source order.
 */
public class JPQLNode {

    public static final int SELECT = 1;
    public static final int FROM = 4;
    /** A range declaration <code>Entity [AS] alias</code>: children ENTITY_NAME, IDENTIFIER. */
    public static final int FROM_ITEM = 5;
    /** <code>[INNER] JOIN path [AS] alias</code> or <code>IN(path) [AS] alias</code>: children PATH, IDENTIFIER. */
    public static final int INNER_JOIN = 6;
    /** <code>LEFT [OUTER] JOIN path [AS] alias</code>: children PATH, IDENTIFIER. */
    public static final int OUTER_JOIN = 7;
    public static final int INNER_FETCH_JOIN = 8;
    public static final int OUTER_FETCH_JOIN = 9;
    /** <code>a.b.c</code> or a bare alias: children IDENTIFIER, then one PATH_COMPONENT per name. */
    public static final int PATH = 10;
    public static final int SELECT_CLAUSE = 13;
    public static final int WHERE = 29;
    public static final int OR = 34;
    public static final int AND = 35;
    public static final int NOT = 36;
    public static final int BETWEEN = 37;
    public static final int IN = 38;
    public static final int LIKE = 40;
    public static final int IS_NULL = 41;
    public static final int IS_EMPTY = 42;
    /** <code>value [NOT] MEMBER [OF] path</code>: children value, PATH. */
    public static final int MEMBER_OF = 43;
    public static final int EQUALS = 47;
    public static final int NOT_EQUALS = 48;
    public static final int GREATER_THAN = 49;
    public static final int GREATER_OR_EQUAL = 50;
    public static final int LESS_THAN = 51;
    public static final int LESS_OR_EQUAL = 52;
    public static final int ADD = 53;
    public static final int SUBTRACT = 54;
    public static final int MULTIPLY = 55;
    public static final int DIVIDE = 56;
    public static final int NEGATIVE = 57;
    public static final int ORDER_BY = 91;
    /** <code>path [ASC|DESC]</code>: children PATH, then ASCENDING or DESCENDING if written. */
    public static final int ORDER_BY_ITEM = 92;
    public static final int ASCENDING = 93;
    public static final int DESCENDING = 94;
    /** The entity (abstract schema) name of a range declaration; it may be dotted. */
    public static final int ENTITY_NAME = 96;
    /** An identification variable (alias), where it is declared or used. */
    public static final int IDENTIFIER = 98;
    /** One property name of a path. */
    public static final int PATH_COMPONENT = 99;
    public static final int INTEGER_LITERAL = 100;
    public static final int DECIMAL_LITERAL = 101;
    public static final int BOOLEAN_LITERAL = 102;
    public static final int STRING_LITERAL = 103;
    public static final int NAMED_PARAMETER = 108;
    /** <code>?N</code>; the node spans the question mark and the number. */
    public static final int POSITIONAL_PARAMETER = 109;
    public static final int PATTERN_VALUE = 110;
    public static final int ESCAPE_CHARACTER = 111;

    private static final JPQLNode[] NO_NODES = new JPQLNode[0];

    private final int id;
    private final Token firstToken;
    private Token lastToken;
    private boolean inverted;
    private final List<JPQLNode> children = new ArrayList<JPQLNode>();

    /** Creates a node spanning one token; the parser moves the end once the construct is read. */
    JPQLNode(int id, Token firstToken) {
        this.id = id;
        this.firstToken = firstToken;
        this.lastToken = firstToken;
    }

    JPQLNode add(JPQLNode child) {
        children.add(child);
        return this;
    }

    void setLastToken(Token lastToken) {
        this.lastToken = lastToken;
    }

    void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public int getId() {
        return id;
    }

    public int getChildCount() {
        return children.size();
    }

    /** Returns the children in source order; a leaf gives an empty array. */
    public JPQLNode[] getChildren() {
        return children.isEmpty() ? NO_NODES : children.toArray(new JPQLNode[children.size()]);
    }

    public JPQLNode getChild(int index) {
        return children.get(index);
    }

    /**
     * Returns the children with the given id, or with recurse all such descendants, in document
     * (pre-order) order.
     */
    public JPQLNode[] findChildrenByID(int id, boolean recurse) {
        List<JPQLNode> result = new ArrayList<JPQLNode>();
        collect(id, recurse, result);
        return result.toArray(new JPQLNode[result.size()]);
    }

    private void collect(int id, boolean recurse, List<JPQLNode> result) {
        for (JPQLNode child : children) {
            if (child.id == id) {
                result.add(child);
            }
            if (recurse) {
                child.collect(id, true, result);
            }
        }
    }

    public Token getFirstToken() {
        return firstToken;
    }

    public Token getLastToken() {
        return lastToken;
    }

    /**
     * True when the condition carries its own NOT: NOT LIKE, NOT BETWEEN, NOT IN, NOT MEMBER OF,
     * IS NOT NULL and IS NOT EMPTY. A NOT operator node (id 36) is not itself inverted.
     */
    public boolean isInvertedCondition() {
        return inverted;
    }
}
