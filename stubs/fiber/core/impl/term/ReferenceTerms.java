// Stand-in for the absent fiber.core model library: the resolved reference terms (getResolved() is the reference itself).
package fiber.core.impl.term;

import fiber.core.api.Location;
import fiber.core.api.entity.Property;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.term.Term;
import fiber.core.api.term.TermVisitor;
import fiber.core.api.term.ref.CollectionBasedPropertyReference;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.ParamReference;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.SourceReference;
import fiber.core.api.term.ref.ThisReference;
import fiber.core.api.type.Type;
import fiber.core.api.view.Source;

// The parser links every name while parsing, so no reference here is late-bound.
public final class ReferenceTerms {
    private ReferenceTerms() {
    }

    abstract static class ReferenceImpl extends TermImpl {
        ReferenceImpl(Location location, Type type) {
            super(location, type);
        }

        public Term getResolved() {
            return this;
        }
    }

    // "this": the entity or view the expression belongs to (also its type).
    public static class This extends ReferenceImpl implements ThisReference {
        public This(Location location, Type type) {
            super(location, type);
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitThisReference(this);
        }

        @Override
        public String toString() {
            return "this";
        }
    }

    // ":name", a parameter of the filter (or function) the expression belongs to.
    public static class Param extends ReferenceImpl implements ParamReference {
        private final String name;

        public Param(Location location, String name, Type type) {
            super(location, type);
            this.name = name;
        }

        public String getParamName() {
            return name;
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitParamReference(this);
        }

        @Override
        public String toString() {
            return ":" + name;
        }
    }

    // base.name on a single-valued base; typed by the property.
    public static class PropertyRef extends ReferenceImpl implements PropertyReference {
        private final Term base;
        private final Property property;

        public PropertyRef(Location location, Term base, Property property) {
            super(location, property.getType());
            this.base = base;
            this.property = property;
        }

        public Term getBaseTerm() {
            return base;
        }

        public Property getProperty() {
            return property;
        }

        public String getPropertyName() {
            return property.getName();
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitPropertyReference(this);
        }

        @Override
        public String toString() {
            return base + "." + property.getName();
        }
    }

    // base.name on a collection-valued base: the property of every element (typed as a collection).
    public static class CollectionPropertyRef extends ReferenceImpl implements CollectionBasedPropertyReference {
        private final Term base;
        private final Property property;

        public CollectionPropertyRef(Location location, Term base, Property property, Type type) {
            super(location, type);
            this.base = base;
            this.property = property;
        }

        public Term getBaseTerm() {
            return base;
        }

        public Property getProperty() {
            return property;
        }

        public String getPropertyName() {
            return property.getName();
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitCollectionBasedPropertyReference(this);
        }

        @Override
        public String toString() {
            return base + "." + property.getName();
        }
    }

    // A view source used by name; its base is the view's this.
    public static class SourceRef extends ReferenceImpl implements SourceReference {
        private final Term base;
        private final Source source;

        public SourceRef(Location location, Term base, Source source) {
            super(location, source.getType());
            this.base = base;
            this.source = source;
        }

        public Term getBaseTerm() {
            return base;
        }

        public String getSourceName() {
            return source.getName();
        }

        public Source getSource() {
            return source;
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitSourceReference(this);
        }

        @Override
        public String toString() {
            return source.getName();
        }
    }

    // The target of an invocation: a function of a service (never null), typed by the function's signature.
    public static class FunctionRef extends ReferenceImpl implements FunctionReference {
        private final Service service;
        private final Function function;

        public FunctionRef(Location location, Service service, Function function) {
            super(location, function.getSignature());
            this.service = service;
            this.function = function;
        }

        public Function getFunction() {
            return function;
        }

        public String getFunctionName() {
            return function.getName();
        }

        public Service getService() {
            return service;
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitFunctionReference(this);
        }

        @Override
        public String toString() {
            return service.getName() + "." + function.getName();
        }
    }
}
