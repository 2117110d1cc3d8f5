// Stand-in for the absent fiber.core model library: base of annotation validators; every check passes by default.
package fiber.core.impl;

import java.util.Collection;
import java.util.Collections;

import fiber.core.api.AnnotationValidator;
import fiber.core.api.Annotations;
import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.Resolver;
import fiber.core.api.entity.CriteriaFilter;
import fiber.core.api.entity.DerivedProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Method;
import fiber.core.api.entity.PassthroughFilter;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.view.View;

public abstract class AbstractAnnotationValidator implements AnnotationValidator {
    protected BuildContext buildContext;
    protected Resolver resolver;

    public void setBuildContext(BuildContext buildContext) {
        this.buildContext = buildContext;
    }

    public Resolver getResolver() {
        return resolver;
    }

    public void setResolver(Resolver resolver) {
        this.resolver = resolver;
    }

    public boolean preProcess() {
        return true;
    }

    public boolean postProcess() {
        return true;
    }

    public boolean visitModel(Model model) {
        return true;
    }

    public boolean visitEntity(Entity entity) {
        return true;
    }

    public boolean visitView(View view) {
        return true;
    }

    public boolean visitService(Service service) {
        return true;
    }

    public boolean visitFunction(Function function) {
        return true;
    }

    public boolean visitMethod(Method method) {
        return true;
    }

    public boolean visitDerivedProperty(DerivedProperty property) {
        return true;
    }

    public boolean visitCriteriaFilter(CriteriaFilter filter) {
        return true;
    }

    public boolean visitPassthroughFilter(PassthroughFilter filter) {
        return true;
    }

    public Collection<String> getAnnotationGroups(Annotations annotations) {
        return Collections.emptyList();
    }

    public Collection<String> getItemNames(Annotations annotations, String group) {
        return Collections.emptyList();
    }
}
