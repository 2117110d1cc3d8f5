// Stand-in for the absent fiber.core model library: creates new definitions during resolution.
package fiber.core.api;

import fiber.core.api.entity.CriteriaFilter;

public interface DefinitionFactory {
    CriteriaFilter newCriteriaFilter(Location location, String name, String criteriaExpression, String orderExpression);
}
