// Stand-in for the absent fiber.core model library: the root of a loaded model.
package fiber.core.api;

import java.util.Collection;

import fiber.core.api.entity.Entity;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.base.BaseTypes;
import fiber.core.api.view.View;

public interface Model extends Annotations {
    String getName();

    Collection<Entity> getEntities();

    Entity getEntity(String name);

    Collection<Service> getServices();

    Service getService(String name);

    Collection<StructuredType> getStructuredTypes();

    StructuredType getStructuredType(String name);

    View getView(String name);

    Definition getDefinition(String name);

    BaseTypes getBaseTypes();

    AnnotationValidator getAnnotationValidator(String id);

    void registerAnnotationValidator(AnnotationValidator validator);

    boolean isResolved();

    boolean resolve(BuildContext context, boolean flag);

    boolean resolve(BuildContext context);
}
