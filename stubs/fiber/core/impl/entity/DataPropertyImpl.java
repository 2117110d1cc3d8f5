// Stand-in for the absent fiber.core model library: a stored property of an entity, with its column and association settings.
package fiber.core.impl.entity;

import fiber.core.api.Location;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.term.Term;

public class DataPropertyImpl extends PropertyImpl implements DataProperty {
    private AssociationCardinality cardinality;
    private int length;
    private boolean optional;
    private boolean unique;
    private boolean version;
    private String mappedByName;
    private DataProperty mappedBy;
    private String guardExpression;
    private Term guardTerm;

    public DataPropertyImpl(Location location, String name, String typeExpression) {
        super(location, name, typeExpression);
    }

    @Override
    public boolean isData() {
        return true;
    }

    public boolean isId() {
        return false;
    }

    // Set for associations only (null otherwise).
    public AssociationCardinality getAssociationCardinality() {
        return cardinality;
    }

    public void setAssociationCardinality(AssociationCardinality cardinality) {
        this.cardinality = cardinality;
    }

    // A declared length (> 0), -1 for unbounded, 0 when none is given.
    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public boolean isVersion() {
        return version;
    }

    public void setVersion(boolean version) {
        this.version = version;
    }

    // The name in the mappedBy attribute: a property of the associated entity.
    public String getMappedByName() {
        return mappedByName;
    }

    public void setMappedByName(String mappedByName) {
        this.mappedByName = mappedByName;
    }

    // The inverse property this side is mapped by; null when this side owns the association.
    public DataProperty getMappedByProperty() {
        return mappedBy;
    }

    public void setMappedByProperty(DataProperty mappedBy) {
        this.mappedBy = mappedBy;
    }

    public boolean hasGuard() {
        return guardExpression != null;
    }

    // The guard condition as written (guard attribute); its location is the property's location.
    public String getGuardExpression() {
        return guardExpression;
    }

    public void setGuardExpression(String guardExpression) {
        this.guardExpression = guardExpression;
    }

    public Term getGuardTerm() {
        return guardTerm;
    }

    public void setGuardTerm(Term guardTerm) {
        this.guardTerm = guardTerm;
    }
}
