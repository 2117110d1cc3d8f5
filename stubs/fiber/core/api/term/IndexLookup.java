// Stand-in for the absent fiber.core model library: an index lookup a[i].
package fiber.core.api.term;

public interface IndexLookup extends Term {
    Term getBaseTerm();

    Term getIndex();
}
