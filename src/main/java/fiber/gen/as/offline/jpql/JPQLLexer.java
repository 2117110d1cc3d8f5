/*
 * Turns a JPQL query string into tokens in one left-to-right pass. tokenize creates a lexer and
 * calls next until EOF. Each call to next skips whitespace and then picks a reader by the first
 * character: word, number, string, named parameter or symbol. Every reader advances the shared
 * offset, and the token image is cut from start to offset.
 */
package fiber.gen.as.offline.jpql;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a JPQL query into tokens. Keywords come out as plain words; the parser compares them
 * without regard to case.
 */
class JPQLLexer {

    /**
     * Two-character operators come before their one-character prefixes because the first match
     * wins, so "a <= b" yields "<=" rather than "<" then "=".
     */
    private static final String[] SYMBOLS = {
        "<>", "<=", ">=", "!=", "=", "<", ">", "(", ")", ",", ".", "+", "-", "*", "/", "?"
    };

    private final String query;
    private int offset;

    private JPQLLexer(String query) {
        this.query = query;
    }

    /** Returns the tokens of the query, ending with one EOF token. */
    static List<Token> tokenize(String query) throws ParseException {
        JPQLLexer lexer = new JPQLLexer(query);
        List<Token> tokens = new ArrayList<Token>();
        Token token;
        // The EOF token is added before the loop ends, so the list is never empty and ends with
        // exactly one EOF.
        do {
            token = lexer.next();
            tokens.add(token);
        } while (token.kind != Token.EOF);
        return tokens;
    }

    private Token next() throws ParseException {
        while (offset < query.length() && Character.isWhitespace(query.charAt(offset))) {
            offset++;
        }
        int start = offset;
        if (offset == query.length()) {
            return new Token(Token.EOF, "", start);
        }
        char c = query.charAt(offset);
        if (Character.isJavaIdentifierStart(c)) {
            skipIdentifier();
            return token(Token.WORD, start);
        }
        if (Character.isDigit(c)) {
            return number(start);
        }
        if (c == '\'') {
            return string(start);
        }
        if (c == ':') {
            offset++;
            // A lone colon, or one followed by a digit or space, is an error. The image of a named
            // parameter keeps its colon, for example ":name".
            if (offset == query.length() || !Character.isJavaIdentifierStart(query.charAt(offset))) {
                throw error("parameter name expected after ':'", start);
            }
            skipIdentifier();
            return token(Token.NAMED, start);
        }
        for (String symbol : SYMBOLS) {
            if (query.startsWith(symbol, offset)) {
                offset += symbol.length();
                return token(Token.SYMBOL, start);
            }
        }
        throw error("unexpected character '" + c + "'", start);
    }

    private void skipIdentifier() {
        offset++;
        while (offset < query.length() && Character.isJavaIdentifierPart(query.charAt(offset))) {
            offset++;
        }
    }

    /** Reads digits [. digits] [e [+-] digits]. */
    private Token number(int start) throws ParseException {
        int kind = Token.INTEGER;
        skipDigits();
        // A dot belongs to the number only when a digit follows. "1.5" is one DECIMAL token, while
        // in "1.x" the INTEGER "1" ends before the dot.
        if (at('.') && offset + 1 < query.length() && Character.isDigit(query.charAt(offset + 1))) {
            kind = Token.DECIMAL;
            offset++;
            skipDigits();
        }
        if (at('e') || at('E')) {
            kind = Token.DECIMAL;
            offset++;
            if (at('+') || at('-')) {
                offset++;
            }
            if (!(offset < query.length() && Character.isDigit(query.charAt(offset)))) {
                throw error("malformed number", start);
            }
            skipDigits();
        }
        // A letter or digit glued to the number, as in "12abc" or "1e5x", is rejected rather than
        // split into two tokens.
        if (offset < query.length() && Character.isJavaIdentifierPart(query.charAt(offset))) {
            throw error("malformed number", start);
        }
        return token(kind, start);
    }

    private void skipDigits() {
        while (offset < query.length() && Character.isDigit(query.charAt(offset))) {
            offset++;
        }
    }

    /** Reads a quoted string in which a doubled quote stands for one quote. */
    private Token string(int start) throws ParseException {
        offset++;
        while (true) {
            // A closing quote ends the string unless another quote follows at once. For "'it''s'"
            // the pair at offsets 3 and 4 is skipped and the string ends at offset 6; the image
            // keeps the outer and doubled quotes.
            int end = query.indexOf('\'', offset);
            if (end < 0) {
                throw error("unterminated string", start);
            }
            offset = end + 1;
            if (!at('\'')) {
                return token(Token.STRING, start);
            }
            offset++;
        }
    }

    private boolean at(char c) {
        return offset < query.length() && query.charAt(offset) == c;
    }

    private Token token(int kind, int start) {
        return new Token(kind, query.substring(start, offset), start);
    }

    private ParseException error(String message, int start) {
        return new ParseException("Lexical error at position " + (start + 1) + ": " + message);
    }
}
