package fiber.gen.as.offline.jpql;

/**
 * A lexical token of a JPQL query. Columns are character offsets into the whole query:
 * beginColumn is the offset of the first character plus one, endColumn the offset of the last
 * character plus one, so <code>query.substring(beginColumn - 1, endColumn)</code> is the image.
 */
public class Token {

    public static final int EOF = 0;
    public static final int WORD = 1;
    public static final int INTEGER = 2;
    public static final int DECIMAL = 3;
    public static final int STRING = 4;
    /** A named input parameter, such as <code>:name</code>. */
    public static final int NAMED = 5;
    /** An operator or punctuation mark. */
    public static final int SYMBOL = 6;

    public int kind;
    public String image;
    public int beginColumn;
    public int endColumn;

    public Token(int kind, String image, int offset) {
        this.kind = kind;
        this.image = image;
        this.beginColumn = offset + 1;
        this.endColumn = offset + image.length();
    }
}
