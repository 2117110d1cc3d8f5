// Stand-in for the absent fiber.core model library: a view, a projection over sources; the term side attaches its order terms.
package fiber.core.impl.view;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import fiber.core.api.Location;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.type.TypeVisitor;
import fiber.core.api.view.Source;
import fiber.core.api.view.SourceIdProperty;
import fiber.core.api.view.SourceProperty;
import fiber.core.api.view.View;
import fiber.core.impl.type.StructuredTypeImpl;

public class ViewImpl extends StructuredTypeImpl implements View {
    private final List<Source> sources = new ArrayList<Source>();
    private String orderExpression;
    private Location orderLocation;
    private List<Invocation> orderTerms = Collections.emptyList();

    public ViewImpl(Location location, String name) {
        super(location, name);
    }

    public Object accept(TypeVisitor visitor) {
        return visitor.visitView(this);
    }

    public boolean isEntity() {
        return false;
    }

    public boolean isView() {
        return true;
    }

    public boolean isPersistentEntity() {
        return false;
    }

    public Collection<Source> getSources() {
        return Collections.unmodifiableList(sources);
    }

    public Source getSource(String name) {
        for (Source s : sources) {
            if (s.getName().equals(name)) {
                return s;
            }
        }
        return null;
    }

    public void addSource(SourceImpl source) {
        sources.add(source);
    }

    // Ids included, in declaration order (the order of the view bean's constructor arguments).
    public Collection<SourceProperty> getSourceProperties() {
        return childrenOf(SourceProperty.class);
    }

    public Collection<SourceIdProperty> getIdProperties() {
        return childrenOf(SourceIdProperty.class);
    }

    // The view's order as written (order attribute), e.g. "c.name asc"; null when none.
    public String getOrderExpression() {
        return orderExpression;
    }

    public Location getOrderLocation() {
        return orderLocation;
    }

    public void setOrderExpression(String orderExpression, Location orderLocation) {
        this.orderExpression = orderExpression;
        this.orderLocation = orderLocation;
    }

    public List<Invocation> getOrderTerms() {
        return orderTerms;
    }

    public void setOrderTerms(List<Invocation> orderTerms) {
        this.orderTerms = new ArrayList<Invocation>(orderTerms);
    }
}
