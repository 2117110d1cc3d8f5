// Stand-in for the absent fiber.core model library: a named set of functions, declared or implicit.
package fiber.core.api.service;

import java.util.Collection;

import fiber.core.api.AnnotationValidator;
import fiber.core.api.BuildContext;
import fiber.core.api.Definition;
import fiber.core.api.Resolver;
import fiber.core.api.type.StructuredType;

public interface Service extends Definition {
    Collection<Function> getFunctions();

    Function getFunction(String name);

    StructuredType getCorrespondingStructuredType();

    boolean isImplicit();

    boolean acceptAnnotationValidator(AnnotationValidator validator);

    boolean buildStructure(Resolver resolver, BuildContext context);

    boolean parseTerms(Resolver resolver, BuildContext context);

    boolean typeTerms(Resolver resolver, BuildContext context);

    boolean checkGuards(Resolver resolver, BuildContext context);
}
