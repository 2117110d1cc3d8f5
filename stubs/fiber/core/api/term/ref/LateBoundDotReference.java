// Stand-in for the absent fiber.core model library: a parsed a.b whose meaning is fixed by resolution; accept forwards to getResolved().
package fiber.core.api.term.ref;

public interface LateBoundDotReference extends Reference {
}
