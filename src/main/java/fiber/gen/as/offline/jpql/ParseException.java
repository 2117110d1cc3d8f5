package fiber.gen.as.offline.jpql;

/**
 * Thrown when a JPQL query cannot be read, for lexical and syntax errors alike.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }
}
