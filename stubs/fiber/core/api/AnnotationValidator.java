// Stand-in for the absent fiber.core model library: a plug-in validator run over the model during resolve.
package fiber.core.api;

import java.util.Collection;

import fiber.core.api.entity.CriteriaFilter;
import fiber.core.api.entity.DerivedProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Method;
import fiber.core.api.entity.PassthroughFilter;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.view.View;

public interface AnnotationValidator {
    String getId();

    boolean preProcess();

    boolean postProcess();

    boolean visitModel(Model model);

    boolean visitEntity(Entity entity);

    boolean visitView(View view);

    boolean visitService(Service service);

    boolean visitFunction(Function function);

    boolean visitMethod(Method method);

    boolean visitDerivedProperty(DerivedProperty property);

    boolean visitCriteriaFilter(CriteriaFilter filter);

    boolean visitPassthroughFilter(PassthroughFilter filter);

    Collection<String> getAnnotationGroups(Annotations annotations);

    Collection<String> getItemNames(Annotations annotations, String group);
}
