/*
 * Holds one join of a generated query: the source already in scope (the base), the source the join
 * brings in (the target), the path text, the join keyword and the association cardinality. Every
 * field stays null until its setter is called.
 */
package fiber.gen.filter.view;

import fiber.core.api.entity.DataProperty;
import fiber.core.api.view.Source;

public class JoinStructure {
    
    public enum JoinType {
        INNER("JOIN"),
        LEFT("LEFT OUTER JOIN"),
        RIGHT("RIGHT OUTER JOIN");
        
        private String jpqlString;
        
        JoinType (String jpql) {
            jpqlString = jpql;
        }
        
        /**
         * Returns the JPQL keyword, so putting a JoinType into query text yields "LEFT OUTER JOIN"
         * rather than the constant name LEFT.
         */
        public String toString() {
            return jpqlString;
        }
    }
    
    private JoinType type;
    /**
     * Path text formatted from an association reference, such as a source followed by one or more
     * properties.
     */
    private String jpqlChain;
    
    private Source baseSource;
    private Source targetSource;
    private DataProperty.AssociationCardinality cardinality;
    
    public void setType(JoinType type) {
        this.type = type;
    }
    public JoinType getType() {
        return type;
    }
    public void setJpqlChain(String jpqlChain) {
        this.jpqlChain = jpqlChain;
    }
    public String getJpqlChain() {
        return jpqlChain;
    }
    public void setBaseSource(Source baseSource) {
        this.baseSource = baseSource;
    }
    public Source getBaseSource() {
        return baseSource;
    }
    
    public void setTargetSource(Source targetSource) {
        this.targetSource = targetSource;
    }
    public Source getTargetSource() {
        return targetSource;
    }
    
    public void setCardinality(DataProperty.AssociationCardinality cardinality) {
        this.cardinality = cardinality;
    }
    public DataProperty.AssociationCardinality getCardinality() {
        return cardinality;
    }
}
