// Stand-in for the absent fiber.core model library: creates definitions during resolution (a declared criteria filter from its texts).
package fiber.core.impl;

import fiber.core.api.DefinitionFactory;
import fiber.core.api.Location;
import fiber.core.api.entity.CriteriaFilter;
import fiber.core.impl.entity.CriteriaFilterImpl;

public class DefinitionFactoryImpl implements DefinitionFactory {
    // A declared (not implicit) filter without parameters; adding it to a type (addChild) gives it
    // its owner and so its signature. Its texts carry the filter's location.
    public CriteriaFilter newCriteriaFilter(Location location, String name, String criteriaExpression,
            String orderExpression) {
        CriteriaFilterImpl filter = new CriteriaFilterImpl(location, name);
        if (criteriaExpression != null) {
            filter.setCriteriaExpression(criteriaExpression, location);
        }
        if (orderExpression != null) {
            filter.setOrderExpression(orderExpression, location);
        }
        return filter;
    }
}
