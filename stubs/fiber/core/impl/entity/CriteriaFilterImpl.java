// Stand-in for the absent fiber.core model library: a filter defined by criteria and order texts; the term side attaches their terms.
package fiber.core.impl.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import fiber.core.api.Location;
import fiber.core.api.entity.CriteriaFilter;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.term.Term;
import fiber.core.api.term.function.Invocation;

public class CriteriaFilterImpl extends FilterImpl implements CriteriaFilter {
    private String criteriaExpression;
    private Location criteriaLocation;
    private String orderExpression;
    private Location orderLocation;
    private Term criteriaTerm;
    private List<Invocation> orderTerms = Collections.emptyList();
    private Collection<DataProperty> dataPropertyRoots = Collections.emptyList();
    private Collection<DataProperty> orderDataPropertyRoots = Collections.emptyList();

    public CriteriaFilterImpl(Location location, String name) {
        super(location, name);
    }

    public boolean isPassthrough() {
        return false;
    }

    public boolean isCriteriaBased() {
        return true;
    }

    // The criteria as written; null for a filter without criteria (such as the implicit getAll).
    public String getCriteriaExpression() {
        return criteriaExpression;
    }

    public Location getCriteriaLocation() {
        return criteriaLocation;
    }

    public void setCriteriaExpression(String criteriaExpression, Location criteriaLocation) {
        this.criteriaExpression = criteriaExpression;
        this.criteriaLocation = criteriaLocation;
    }

    // The order as written, e.g. "name asc, total desc"; null when none.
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

    public Term getCriteriaTerm() {
        return criteriaTerm;
    }

    public void setCriteriaTerm(Term criteriaTerm) {
        this.criteriaTerm = criteriaTerm;
    }

    public List<Invocation> getOrderTerms() {
        return orderTerms;
    }

    public void setOrderTerms(List<Invocation> orderTerms) {
        this.orderTerms = new ArrayList<Invocation>(orderTerms);
    }

    // The first property of each property path in the criteria.
    public Collection<DataProperty> getDataPropertyRoots() {
        return dataPropertyRoots;
    }

    public void setDataPropertyRoots(Collection<DataProperty> roots) {
        this.dataPropertyRoots = new ArrayList<DataProperty>(roots);
    }

    // The first property of each property path in the order terms.
    public Collection<DataProperty> getOrderDataPropertyRoots() {
        return orderDataPropertyRoots;
    }

    public void setOrderDataPropertyRoots(Collection<DataProperty> roots) {
        this.orderDataPropertyRoots = new ArrayList<DataProperty>(roots);
    }
}
