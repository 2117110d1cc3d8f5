// Stand-in for the absent fiber.core model library: one resolve run: every registered annotation validator over the model.
package fiber.core.impl;

import fiber.core.api.AnnotationValidator;
import fiber.core.api.BuildContext;
import fiber.core.api.entity.CriteriaFilter;
import fiber.core.api.entity.DerivedProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.Method;
import fiber.core.api.entity.PassthroughFilter;
import fiber.core.api.entity.Property;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.api.view.View;

// The terms are already linked by the loader, so resolving means validating. Validators run one
// after the other, in registration order, each over the whole model: preProcess; visitModel;
// for every entity and view, with the type pushed as the resolver's scope (so getAmbientEntity is
// the owner of what is visited): visitEntity or visitView, then visitDerivedProperty for its
// derived properties, visitMethod for its methods and visitCriteriaFilter or
// visitPassthroughFilter for its declared filters (implicit filters are left to the validators);
// then for every declared service visitService and visitFunction for its functions
// (Service.acceptAnnotationValidator); last postProcess. A validator based on
// AbstractAnnotationValidator first gets the build context and a fresh resolver.
final class ModelResolution {
    private ModelResolution() {
    }

    // True when every visit succeeded and no error was reported during the run.
    static boolean run(ModelImpl model, BuildContext context) {
        context.pushErrorCount();
        boolean ok = true;
        for (AnnotationValidator validator : model.getAnnotationValidators()) {
            ResolverImpl resolver = new ResolverImpl(model);
            if (validator instanceof AbstractAnnotationValidator) {
                ((AbstractAnnotationValidator) validator).setBuildContext(context);
                ((AbstractAnnotationValidator) validator).setResolver(resolver);
            }
            ok &= validator.preProcess();
            ok &= validator.visitModel(model);
            for (StructuredType type : model.getStructuredTypes()) {
                resolver.pushTypeScope(type);
                ok &= visitType(validator, type);
                resolver.popScope();
            }
            for (Service service : model.getServices()) {
                ok &= service.acceptAnnotationValidator(validator);
            }
            ok &= validator.postProcess();
        }
        return context.popErrorCount() == 0 && ok;
    }

    private static boolean visitType(AnnotationValidator validator, StructuredType type) {
        boolean ok = type instanceof Entity ? validator.visitEntity((Entity) type) : validator.visitView((View) type);
        for (Property property : type.getProperties()) {
            if (property instanceof DerivedProperty) {
                ok &= validator.visitDerivedProperty((DerivedProperty) property);
            }
        }
        for (Method method : type.getMethods()) {
            ok &= validator.visitMethod(method);
        }
        for (Filter filter : type.getFilters(Filter.Kind.DECLARED)) {
            if (filter instanceof CriteriaFilter) {
                ok &= validator.visitCriteriaFilter((CriteriaFilter) filter);
            } else if (filter instanceof PassthroughFilter) {
                ok &= validator.visitPassthroughFilter((PassthroughFilter) filter);
            }
        }
        return ok;
    }
}
