// Stand-in for the absent fiber.core model library: a service (declared in the model file, or implicit for a type) and its functions.
package fiber.core.impl.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import fiber.core.api.AnnotationValidator;
import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.Resolver;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.DeclarationImpl;
import fiber.core.impl.ModelImpl;

// Functions have no expressions, so of the resolution stages only buildStructure and typeTerms
// do work: they link the signatures; parseTerms and checkGuards have nothing to do.
public class ServiceImpl extends DeclarationImpl implements Service {
    private final List<Function> functions = new ArrayList<Function>();
    private boolean implicit;
    private StructuredType correspondingStructuredType;

    public ServiceImpl(Location location, String name) {
        super(location, name);
    }

    public void addFunction(FunctionImpl function) {
        functions.add(function);
    }

    public Collection<Function> getFunctions() {
        return Collections.unmodifiableList(functions);
    }

    public Function getFunction(String name) {
        for (Function f : functions) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    public StructuredType getCorrespondingStructuredType() {
        return correspondingStructuredType;
    }

    public void setCorrespondingStructuredType(StructuredType type) {
        this.correspondingStructuredType = type;
    }

    public boolean isImplicit() {
        return implicit;
    }

    public void setImplicit(boolean implicit) {
        this.implicit = implicit;
    }

    public boolean isEntity() {
        return false;
    }

    public boolean isView() {
        return false;
    }

    public boolean isService() {
        return true;
    }

    // visitService, then visitFunction for every function; true when all of them were.
    public boolean acceptAnnotationValidator(AnnotationValidator validator) {
        boolean ok = validator.visitService(this);
        for (Function f : functions) {
            ok &= validator.visitFunction(f);
        }
        return ok;
    }

    // An implicit service also joins the resolver's model (ModelImpl.getService finds it).
    public boolean buildStructure(Resolver resolver, BuildContext context) {
        if (implicit && resolver.getModel() instanceof ModelImpl) {
            ((ModelImpl) resolver.getModel()).addImplicitService(this);
        }
        return resolveSignatures(resolver.getModel(), context);
    }

    public boolean parseTerms(Resolver resolver, BuildContext context) {
        return true;
    }

    public boolean typeTerms(Resolver resolver, BuildContext context) {
        return resolveSignatures(resolver.getModel(), context);
    }

    public boolean checkGuards(Resolver resolver, BuildContext context) {
        return true;
    }

    // Links every signature not linked yet; false if a type is unknown (reported to the context).
    public boolean resolveSignatures(Model model, BuildContext context) {
        boolean ok = true;
        for (Function f : functions) {
            if (f.getSignature() == null && f instanceof FunctionImpl) {
                ok &= ((FunctionImpl) f).resolveSignature(model, context);
            }
        }
        return ok;
    }
}
