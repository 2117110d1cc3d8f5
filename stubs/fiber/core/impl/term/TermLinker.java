// Stand-in for the absent fiber.core model library: parses every expression text of a loaded model and attaches the terms.
package fiber.core.impl.term;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.Property;
import fiber.core.api.entity.Variant;
import fiber.core.api.style.Validation;
import fiber.core.api.term.Term;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.api.view.Source;
import fiber.core.impl.entity.CriteriaFilterImpl;
import fiber.core.impl.entity.DataPropertyImpl;
import fiber.core.impl.entity.DerivedPropertyImpl;
import fiber.core.impl.entity.VariantImpl;
import fiber.core.impl.style.ValidationImpl;
import fiber.core.impl.type.base.BooleanTypeImpl;
import fiber.core.impl.view.SourceImpl;
import fiber.core.impl.view.SourcePropertyImpl;
import fiber.core.impl.view.ViewImpl;

// Runs after the loader has linked the types. In every expression "this" is the owning entity or
// view, except in a style validation, where it is the value of the property being validated.
// Criteria and order see the filter's parameters; view properties are converted (Coercion) to
// their declared type; guards and validations must be boolean. Errors go to the build context.
public final class TermLinker {
    private TermLinker() {
    }

    public static void link(Model model, BuildContext context) {
        for (StructuredType type : model.getStructuredTypes()) {
            for (Property property : type.getProperties()) {
                linkProperty(model, context, type, property);
            }
            for (Filter filter : type.getFilters()) {
                if (filter instanceof CriteriaFilterImpl) {
                    linkFilter(model, context, type, (CriteriaFilterImpl) filter);
                }
            }
            if (type instanceof ViewImpl) {
                linkView(model, context, (ViewImpl) type);
            }
            for (Variant variant : type.getVariants()) {
                if (variant instanceof VariantImpl) {
                    VariantImpl v = (VariantImpl) variant;
                    v.setSelectorTerm(parser(model, context, type).parseExpression(v.getSelectorExpression(), v.getLocation()));
                }
            }
        }
    }

    private static TermParser parser(Model model, BuildContext context, Type thisType) {
        return new TermParser(context).setModel(model).setThisType(thisType);
    }

    private static void linkFilter(Model model, BuildContext context, StructuredType owner, CriteriaFilterImpl filter) {
        TermParser parser = parser(model, context, owner).setParameters(filter.getSignature());
        if (filter.getCriteriaExpression() != null) {
            Term criteria = parser.parseCriteria(filter.getCriteriaExpression(), filter.getCriteriaLocation());
            filter.setCriteriaTerm(criteria);
            filter.setDataPropertyRoots(TermParser.dataPropertyRoots(Collections.singletonList(criteria)));
        }
        if (filter.getOrderExpression() != null) {
            List<Invocation> order = parser.parseOrder(filter.getOrderExpression(), filter.getOrderLocation());
            if (order != null) {
                filter.setOrderTerms(order);
                filter.setOrderDataPropertyRoots(TermParser.dataPropertyRoots(order));
            }
        }
    }

    private static void linkView(Model model, BuildContext context, ViewImpl view) {
        for (Source s : view.getSources()) {
            SourceImpl source = (SourceImpl) s;
            if (source.getFilterExpression() != null) {
                source.setFilterTerm(parser(model, context, view).parseExpression(source.getFilterExpression(),
                        source.getLocation()));
            }
            if (source.getIndexExpression() != null) {
                source.setIndexTerm(parser(model, context, view).parseExpression(source.getIndexExpression(),
                        source.getLocation()));
            }
        }
        if (view.getOrderExpression() != null) {
            List<Invocation> order = parser(model, context, view).parseOrder(view.getOrderExpression(),
                    view.getOrderLocation());
            view.setOrderTerms(order == null ? new ArrayList<Invocation>() : order);
        }
    }

    private static void linkProperty(Model model, BuildContext context, StructuredType owner, Property property) {
        TermParser parser = parser(model, context, owner);
        if (property instanceof SourcePropertyImpl) {
            SourcePropertyImpl p = (SourcePropertyImpl) property;
            p.setSourceTerm(typed(parser, p.getSourceExpression(), p.getExpressionLocation(), p.getType()));
        } else if (property instanceof DerivedPropertyImpl) {
            DerivedPropertyImpl p = (DerivedPropertyImpl) property;
            p.setTerm(typed(parser, p.getExpression(), p.getExpressionLocation(), p.getType()));
        } else if (property instanceof DataPropertyImpl && ((DataPropertyImpl) property).getGuardExpression() != null) {
            DataPropertyImpl p = (DataPropertyImpl) property;
            p.setGuardTerm(typed(parser, p.getGuardExpression(), p.getLocation(), BooleanTypeImpl.getInstance()));
        }
        if (property.getStyle() != null) {
            for (Validation validation : property.getStyle().getValidations()) {
                ValidationImpl v = (ValidationImpl) validation;
                v.setTerm(typed(parser(model, context, property.getType()), v.getExpression(), v.getExpressionLocation(),
                        BooleanTypeImpl.getInstance()));
            }
        }
    }

    // The parsed expression converted to the expected type; null after an error.
    private static Term typed(TermParser parser, String text, Location location, Type expected) {
        if (text == null) {
            return null;
        }
        Term term = parser.parseExpression(text, location);
        return term == null ? null : parser.coerce(term, expected, location);
    }
}
