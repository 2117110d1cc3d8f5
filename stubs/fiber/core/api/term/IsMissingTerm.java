// Stand-in for the absent fiber.core model library: a test whether a value is absent.
package fiber.core.api.term;

public interface IsMissingTerm extends Term {
    Term getTerm();
}
