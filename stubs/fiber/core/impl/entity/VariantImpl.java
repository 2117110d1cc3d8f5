// Stand-in for the absent fiber.core model library: a variant of an entity or view, chosen by a selector expression.
package fiber.core.impl.entity;

import java.util.Collection;

import fiber.core.api.Location;
import fiber.core.api.entity.Variant;
import fiber.core.api.term.Term;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.ServiceReferences;

public class VariantImpl implements Variant {
    private final Location location;
    private final String name;
    private final String selectorExpression;
    private StructuredType owner;
    private Term selectorTerm;

    public VariantImpl(Location location, String name, String selectorExpression) {
        this.location = location;
        this.name = name;
        this.selectorExpression = selectorExpression;
    }

    public String getName() {
        return name;
    }

    // Also the location of the selector text (an attribute of the variant element).
    public Location getLocation() {
        return location;
    }

    public StructuredType getOwner() {
        return owner;
    }

    public void setOwner(StructuredType owner) {
        this.owner = owner;
    }

    public String getSelectorExpression() {
        return selectorExpression;
    }

    public Term getSelectorTerm() {
        return selectorTerm;
    }

    public void setSelectorTerm(Term selectorTerm) {
        this.selectorTerm = selectorTerm;
    }

    // The flags are not used: every call of a model service function in the selector.
    public Collection<FunctionReference> getSelectorServiceReferences(boolean a, boolean b) {
        return ServiceReferences.find(selectorTerm, owner);
    }
}
