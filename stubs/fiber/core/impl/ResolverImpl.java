// Stand-in for the absent fiber.core model library: the context of a resolution run: the model, a definition factory and a stack of type scopes.
package fiber.core.impl;

import java.util.ArrayList;
import java.util.List;

import fiber.core.api.DefinitionFactory;
import fiber.core.api.Model;
import fiber.core.api.Resolver;
import fiber.core.api.entity.Entity;
import fiber.core.api.type.StructuredType;

public class ResolverImpl implements Resolver {
    private final Model model;
    private final DefinitionFactory definitionFactory;
    private final List<StructuredType> scopes = new ArrayList<StructuredType>();

    public ResolverImpl(Model model) {
        this(model, new DefinitionFactoryImpl());
    }

    public ResolverImpl(Model model, DefinitionFactory definitionFactory) {
        this.model = model;
        this.definitionFactory = definitionFactory;
    }

    public Model getModel() {
        return model;
    }

    public DefinitionFactory getDefinitionFactory() {
        return definitionFactory;
    }

    public void pushTypeScope(StructuredType type) {
        scopes.add(type);
    }

    // Undoes the last push.
    public void popScope() {
        if (scopes.isEmpty()) {
            throw new IllegalStateException("popScope without a matching push");
        }
        scopes.remove(scopes.size() - 1);
    }

    // The innermost type scope, or null.
    public StructuredType getAmbientType() {
        return scopes.isEmpty() ? null : scopes.get(scopes.size() - 1);
    }

    // The innermost type scope when it is an entity; null when it is a view or there is none.
    public Entity getAmbientEntity() {
        StructuredType type = getAmbientType();
        return type instanceof Entity ? (Entity) type : null;
    }
}
