/*
 * Tests the JPQL extractor by compiling queries and checking the node trees it exposes for the
 * where, order by and from parts. compile keeps the query text in a field so text can cut out the
 * source span of a node from its first and last tokens, and ids turns nodes into id arrays so a
 * node's children can be compared in one assertion. text must follow the compile of the same
 * query, since it reads whatever query was compiled last.
 */
package fiber.gen.as.offline.jpql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JPQLExtractorTest {

    private String query;

    private JPQLExtractor compile(String jpql) throws ParseException {
        // Stored before compiling so text slices the same string the token columns refer to.
        query = jpql;
        JPQLExtractor extractor = new JPQLExtractor(jpql);
        extractor.compile();
        return extractor;
    }

    /** The source text a node spans. */
    private String text(JPQLNode node) {
        // Token columns are 1-based with an inclusive end, so beginColumn - 1 and endColumn bound
        // the span; e.g. "o.date ASC" in the order by test runs from column 32 to 41, giving
        // substring(31, 41).
        return query.substring(node.getFirstToken().beginColumn - 1, node.getLastToken().endColumn);
    }

    private static int[] ids(JPQLNode[] nodes) {
        int[] result = new int[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            result[i] = nodes[i].getId();
        }
        return result;
    }

    @Test
    public void extractsWhereClauseOfGeneratedQuery() throws ParseException {
        JPQLExtractor extractor = compile("select Order_alias from Order Order_alias\n"
                + "where Order_alias.name like :p and Order_alias.total >= -5 and :tag not member of Order_alias.tags");
        JPQLNode where = extractor.getWhereExpression();
        // An and-chain nests to the right: the root AND holds the LIKE and a second AND, so MEMBER
        // OF is child 1 of child 1.
        assertEquals(JPQLNode.AND, where.getId());
        assertEquals("Order_alias.name like :p and Order_alias.total >= -5 and :tag not member of Order_alias.tags",
                text(where));
        assertArrayEquals(new int[] {JPQLNode.LIKE, JPQLNode.AND}, ids(where.getChildren()));
        // The recursive search finds the three paths in source order; the parameters and the
        // signed literal add none.
        JPQLNode[] paths = where.findChildrenByID(JPQLNode.PATH, true);
        assertEquals(3, paths.length);
        assertEquals("Order_alias.tags", text(paths[2]));
        assertArrayEquals(new int[] {JPQLNode.IDENTIFIER, JPQLNode.PATH_COMPONENT}, ids(paths[2].getChildren()));
        JPQLNode memberOf = where.getChild(1).getChild(1);
        assertEquals(JPQLNode.MEMBER_OF, memberOf.getId());
        // "not member of" gives a MEMBER_OF node with the inverted flag, not a separate NOT node.
        assertTrue(memberOf.isInvertedCondition());
        assertArrayEquals(new int[] {JPQLNode.NAMED_PARAMETER, JPQLNode.PATH}, ids(memberOf.getChildren()));
        // Without an order by clause the getter gives null, not an empty array.
        assertNull(extractor.getOrderByExpressions());
    }

    @Test
    public void extractsOrderByItemsWithDirection() throws ParseException {
        // Direction keywords are matched in either case, and "order" is accepted as a path
        // component.
        JPQLExtractor extractor = compile("SELECT o FROM Order o ORDER BY o.date ASC, o.order desc");
        JPQLNode[] items = extractor.getOrderByExpressions();
        assertArrayEquals(new int[] {JPQLNode.ORDER_BY_ITEM, JPQLNode.ORDER_BY_ITEM}, ids(items));
        assertEquals("o.date ASC", text(items[0]));
        assertEquals("o.order desc", text(items[1]));
        assertArrayEquals(new int[] {JPQLNode.PATH, JPQLNode.DESCENDING}, ids(items[1].getChildren()));
        // Child 1 of the path is the component after the dot, so its span is just the name.
        assertEquals("order", text(items[1].getChild(0).getChild(1)));
        assertNull(extractor.getWhereExpression());
    }

    @Test
    public void extractsRangeDeclarationsAndJoins() throws ParseException {
        JPQLExtractor extractor = compile("select o from Order as o join o.items i, IN(o.lines) l,"
                + " Customer c left outer join c.address a join fetch o.x");
        JPQLNode[] from = extractor.getFromExpressions();
        // The from list is flat: joins follow the declaration they belong to, IN(...) counts as an
        // inner join and join fetch has its own id.
        assertArrayEquals(new int[] {JPQLNode.FROM_ITEM, JPQLNode.INNER_JOIN, JPQLNode.INNER_JOIN, JPQLNode.FROM_ITEM,
                JPQLNode.OUTER_JOIN, JPQLNode.INNER_FETCH_JOIN}, ids(from));
        assertArrayEquals(new int[] {JPQLNode.ENTITY_NAME, JPQLNode.IDENTIFIER}, ids(from[0].getChildren()));
        assertEquals("Order", text(from[0].getChild(0)));
        assertEquals("o", text(from[0].getChild(1)));
        // An IN declaration holds a collection path and its alias, where a range declaration holds
        // an entity name and alias.
        assertArrayEquals(new int[] {JPQLNode.PATH, JPQLNode.IDENTIFIER}, ids(from[2].getChildren()));
        assertEquals("o.lines", text(from[2].getChild(0)));
        assertEquals("l", text(from[2].getChild(1)));
    }

    @Test
    public void keepsParenthesesAndNotInsideSpans() throws ParseException {
        JPQLNode where = compile("select o from Order o where (o.a = 1 or o.b = 2) and not o.c = 3")
                .getWhereExpression();
        assertEquals("(o.a = 1 or o.b = 2) and not o.c = 3", text(where));
        // The root span keeps the parentheses while the OR child inside them spans without them.
        assertEquals("o.a = 1 or o.b = 2", text(where.getChild(0)));
        assertEquals(JPQLNode.NOT, where.getChild(1).getId());
        assertEquals("not o.c = 3", text(where.getChild(1)));
    }

    @Test
    public void spansPositionalParameter() throws ParseException {
        JPQLNode where = compile("select o from Order o where o.id = ?0").getWhereExpression();
        assertEquals(JPQLNode.EQUALS, where.getId());
        assertEquals(JPQLNode.POSITIONAL_PARAMETER, where.getChild(1).getId());
        assertEquals("?0", text(where.getChild(1)));
    }

    @Test
    public void marksIsNotNullInverted() throws ParseException {
        // IS NOT NULL is one IS_NULL node with the inverted flag set.
        JPQLNode where = compile("select o from Order o where o.customer IS NOT NULL").getWhereExpression();
        assertEquals(JPQLNode.IS_NULL, where.getId());
        assertTrue(where.isInvertedCondition());
        assertEquals("o.customer", text(where.getChild(0)));
    }

    @Test
    public void rejectsBadQueries() {
        // A missing right operand and an unterminated string literal must each raise
        // ParseException with a non-empty message.
        String[] bad = {"select o from Order o where o.x =", "select o from Order o where o.x = 'open"};
        for (String jpql : bad) {
            try {
                compile(jpql);
                fail("accepted: " + jpql);
            } catch (ParseException expected) {
                assertTrue(expected.getMessage().length() > 0);
            }
        }
    }
}
