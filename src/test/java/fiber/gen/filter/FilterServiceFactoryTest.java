/*
 * Loads small models from inline XML with the FML loader, builds a FilterService with
 * FilterServiceFactory for an entity or a view, and checks the JPQL strings it returns. The load
 * helper wraps every body in one model together with the shared Customer entity, so each test only
 * adds the types it needs. The entity test covers how criteria operators, parameters and ordering
 * are translated and which properties a filter depends on. The view test covers a constructor
 * select with a join, aggregates and grouping.
 */
package fiber.gen.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Collections;

import org.junit.Test;

import fiber.core.api.Model;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.xml.FmlModelLoader;

public class FilterServiceFactoryTest {
    /**
     * Prepended to every model; its orders collection, mapped by customer, is what the view test's
     * contains(c.orders, o) filter walks.
     */
    private static final String CUSTOMER = "<entity name='Customer'><id name='id' type='integer'/>"
            + "<property name='name' type='string'/><property name='orders' type='Order[]' mappedBy='customer'/></entity>";

    /**
     * The model text comes from a StringReader, so m.xml is only the location label given to the
     * loader, not a file that is read.
     */
    private static Model load(String body) {
        return new FmlModelLoader().loadModel(new StringReader("<model name='m'>" + CUSTOMER + body + "</model>"),
                new LocationImpl("m.xml"), new BuildContextImpl());
    }

    @Test
    public void anEntityCriteriaFilterBecomesAJpqlQueryWithItsParametersAndOrder() {
        // The CDATA section keeps && literal inside the criteria element, while the filter 'other'
        // gives its criteria as an attribute instead of a nested element.
        Model model = load("<entity name='Order'><id name='id' type='integer'/><property name='amount' type='double'/>"
                + "<property name='placed' type='date'/><property name='customer' type='Customer'/>"
                + "<filter name='big' order='placed desc, amount'><parameter name='who' type='string'/>"
                + "<parameter name='min' type='double'/><criteria><![CDATA[customer.name like :who && amount >= :min]]>"
                + "</criteria></filter><filter name='other' criteria='amount != :min'>"
                + "<parameter name='min' type='double'/></filter></entity>");
        FilterService service = new FilterServiceFactory().newFilterService(model, model.getEntity("Order"));

        // Each property path gets the Order_alias prefix and && becomes and, e.g. "customer.name
        // like :who" becomes "Order_alias.customer.name like :who"; the same where clause is
        // expected in the select and the count query.
        String where = " where Order_alias.customer.name like :who and Order_alias.amount >= :min";
        // The order 'placed desc, amount' comes out as 'placed desc, amount asc': a term given
        // without a direction is written with asc.
        assertEquals("select Order_alias from Order Order_alias" + where
                + " order by Order_alias.placed desc, Order_alias.amount asc", service.getQueryString("big"));
        assertEquals("select count(Order_alias) from Order Order_alias" + where, service.getCountQueryString("big"));
        // dependsOnProperties looks at the criteria only: customer appears there through
        // customer.name, while placed appears only in the order, which is why
        // orderDependsOnProperties is true for it.
        assertTrue(service.dependsOnProperties("big", Collections.singletonList("customer")));
        assertFalse(service.dependsOnProperties("big", Collections.singletonList("placed")));
        assertTrue(service.orderDependsOnProperties("big", Collections.singletonList("placed")));
        // The != in the criteria is written as the JPQL <> operator.
        assertEquals("select Order_alias from Order Order_alias where Order_alias.amount <> :min",
                service.getQueryString("other"));
    }

    @Test
    public void aViewFilterSelectsTheSourceTermsJoinedThroughContains() {
        // The root source c ranges over Customer, and o over the Orders tied to c by the contains
        // filter.
        Model model = load("<entity name='Order'><id name='id' type='integer'/><property name='amount' type='double'/>"
                + "<property name='customer' type='Customer'/></entity>"
                + "<view name='Summary' order='name asc'><source name='c' type='Customer' root='true'/>"
                + "<source name='o' type='Order[]' filter='contains(c.orders, o)'/>"
                + "<property name='id' type='integer' id='true'>c.id</property><property name='name' type='string'>c.name</property>"
                + "<property name='count' type='long'>count(o)</property><property name='spent' type='double'>o.amount.sum()</property>"
                + "<filter name='named' criteria='name like :p'><parameter name='p' type='string'/></filter></view>");
        FilterService service = new FilterServiceFactory().newFilterService(model, model.getView("Summary"));

        // Properties become the NEW Summary(...) arguments in declaration order, count(o) and
        // o.amount.sum() become COUNT and SUM, the contains filter becomes a LEFT OUTER JOIN on
        // c.orders, name in the filter and the order resolves to c.name, and the two non-aggregate
        // columns form the GROUP BY.
        assertEquals("SELECT NEW Summary(c.id, c.name, COUNT(o), SUM(o.amount)) FROM Customer c LEFT OUTER JOIN c.orders o"
                + " WHERE c.name like :p GROUP BY c.id, c.name ORDER BY c.name asc", service.getQueryString("named"));
    }
}
