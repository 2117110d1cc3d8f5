// Stand-in for the absent fiber.core model library: reads a model file (XML, described in the README) into linked model objects.
package fiber.core.impl.xml;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

import fiber.core.api.Annotations;
import fiber.core.api.BuildContext;
import fiber.core.api.Definition;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.DataProperty.AssociationCardinality;
import fiber.core.api.entity.Entity;
import fiber.core.api.service.Parameter;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.api.type.Type;
import fiber.core.api.view.Source;
import fiber.core.impl.DeclarationImpl;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.ModelImpl;
import fiber.core.impl.entity.CriteriaFilterImpl;
import fiber.core.impl.entity.DataPropertyImpl;
import fiber.core.impl.entity.DerivedPropertyImpl;
import fiber.core.impl.entity.EntityImpl;
import fiber.core.impl.entity.FilterImpl;
import fiber.core.impl.entity.IdPropertyImpl;
import fiber.core.impl.entity.MethodImpl;
import fiber.core.impl.entity.PassthroughFilterImpl;
import fiber.core.impl.entity.PropertyImpl;
import fiber.core.impl.entity.VariantImpl;
import fiber.core.impl.service.FunctionImpl;
import fiber.core.impl.service.ParameterImpl;
import fiber.core.impl.service.ServiceImpl;
import fiber.core.impl.style.LocalizeableStyleMessageImpl;
import fiber.core.impl.style.StyleImpl;
import fiber.core.impl.style.ValidationImpl;
import fiber.core.impl.term.TermLinker;
import fiber.core.impl.type.StructuredTypeImpl;
import fiber.core.impl.type.TypeExpressions;
import fiber.core.impl.view.SourceIdPropertyImpl;
import fiber.core.impl.view.SourceImpl;
import fiber.core.impl.view.SourcePropertyImpl;
import fiber.core.impl.view.ViewImpl;

// Every problem goes to the build context with file and line. The model comes back only when the
// file loaded without errors; otherwise the result is null. Type names, signatures and mappedBy are
// linked here, then every expression is parsed into linked terms (TermLinker).
public class FmlModelLoader {
    static final String IMPLICIT_FILTER = "getAll";

    public Model loadModel(Reader in, Location location, BuildContext context) {
        String file = location instanceof LocationImpl ? ((LocationImpl) location).getFile()
                : location == null ? "" : location.toString();
        context.pushErrorCount();
        Handler handler = new Handler(file, context);
        boolean readable = false;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.newSAXParser().parse(new InputSource(in), handler);
            readable = true;
        } catch (SAXParseException e) {
            context.error(new LocationImpl(file, e.getLineNumber()), "The model file is not well-formed XML: {0}",
                    e.getMessage());
        } catch (SAXException e) {
            if (!handler.stopped) {
                context.error(location, "Cannot read the model file: {0}", e.getMessage());
            }
        } catch (IOException e) {
            context.error(location, "Cannot read the model file: {0}", e.getMessage());
        } catch (ParserConfigurationException e) {
            context.error(location, "Cannot read the model file: {0}", e.getMessage());
        }
        if (readable) {
            link(handler.model, context);
        }
        return context.popErrorCount() > 0 ? null : handler.model;
    }

    // Links type names, signatures, associations; adds the implicit filters; parses the expressions.
    private static void link(ModelImpl model, BuildContext context) {
        for (StructuredType st : model.getStructuredTypes()) {
            StructuredTypeImpl type = (StructuredTypeImpl) st;
            for (StructuredTypeChild child : type.getChildren()) {
                if (child instanceof PropertyImpl) {
                    PropertyImpl p = (PropertyImpl) child;
                    p.setType(TypeExpressions.resolve(model, p.getTypeExpression(), p.getLocation(), context));
                } else if (child instanceof FilterImpl) {
                    for (Parameter p : ((FilterImpl) child).getParameters()) {
                        ParameterImpl param = (ParameterImpl) p;
                        param.setType(TypeExpressions.resolve(model, param.getTypeExpression(), param.getLocation(),
                                context));
                    }
                } else if (child instanceof MethodImpl) {
                    ((MethodImpl) child).resolveSignature(model, context);
                }
            }
            if (type instanceof ViewImpl) {
                for (Source s : ((ViewImpl) type).getSources()) {
                    SourceImpl source = (SourceImpl) s;
                    source.setType(TypeExpressions.resolve(model, source.getTypeExpression(), source.getLocation(),
                            context));
                }
            }
            if (type.isPersistentEntity()) {
                if (((Entity) type).getIdProperties().isEmpty()) {
                    context.error(type.getLocation(), "The persistent entity {0} has no <id>", type.getName());
                }
                if (type.getChildByName(IMPLICIT_FILTER) == null) {
                    CriteriaFilterImpl all = new CriteriaFilterImpl(type.getLocation(), IMPLICIT_FILTER);
                    all.setImplicit(true);
                    type.addChild(all);
                }
            }
        }
        for (Entity entity : model.getEntities()) {
            for (DataProperty p : entity.getDataProperties()) {
                linkAssociation(entity, (DataPropertyImpl) p, context);
            }
        }
        for (Service service : model.getServices()) {
            ((ServiceImpl) service).resolveSignatures(model, context);
        }
        TermLinker.link(model, context);
    }

    private static void linkAssociation(Entity owner, DataPropertyImpl p, BuildContext context) {
        Type type = p.getType();
        if (type == null) {
            return;
        }
        if (!p.isAssociation()) {
            if (p.getAssociationCardinality() != null || p.getMappedByName() != null) {
                context.error(p.getLocation(), "{0} has no entity type, so it takes no cardinality or mappedBy",
                        p.getName());
            }
            return;
        }
        boolean many = type.isCollectionType();
        AssociationCardinality c = p.getAssociationCardinality();
        if (c == null) {
            p.setAssociationCardinality(many ? AssociationCardinality.ONE_TO_MANY : AssociationCardinality.MANY_TO_ONE);
        } else if (many != (c == AssociationCardinality.ONE_TO_MANY || c == AssociationCardinality.MANY_TO_MANY)) {
            context.error(p.getLocation(), "The cardinality of {0} does not fit its type {1}", p.getName(),
                    type.getExpression());
        }
        if (p.getMappedByName() != null) {
            Entity target = (Entity) type.getLeafType();
            DataProperty inverse = target.getDataProperty(p.getMappedByName());
            if (inverse == null) {
                context.error(p.getLocation(), "mappedBy: {0} has no property \"{1}\"", target.getName(),
                        p.getMappedByName());
            } else if (inverse.getType() == null || inverse.getType().getLeafType() != owner) {
                context.error(p.getLocation(), "mappedBy: {0}.{1} does not refer back to {2}", target.getName(),
                        p.getMappedByName(), owner.getName());
            } else {
                p.setMappedByProperty(inverse);
            }
        }
    }

    // One open element: the object it made (null when skipped), and its text so far.
    private static final class Frame {
        final String tag;
        final Object object;
        final int line;
        final StringBuilder text = new StringBuilder();

        Frame(String tag, Object object, int line) {
            this.tag = tag;
            this.object = object;
            this.line = line;
        }
    }

    // An <annotation> being read: the element it annotates and the group name.
    private static final class Group {
        final Annotations target;
        final String name;

        Group(Annotations target, String name) {
            this.target = target;
            this.name = name;
        }
    }

    private static final class Handler extends DefaultHandler {
        private final String file;
        private final BuildContext context;
        private final Deque<Frame> stack = new ArrayDeque<Frame>();
        private Locator locator;
        ModelImpl model;
        boolean stopped;

        Handler(String file, BuildContext context) {
            this.file = file;
            this.context = context;
        }

        @Override
        public void setDocumentLocator(Locator locator) {
            this.locator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String tag, Attributes atts) throws SAXException {
            int line = locator == null ? 0 : locator.getLineNumber();
            Location loc = new LocationImpl(file, line);
            Frame parent = stack.peek();
            Object object = null;
            if (parent == null) {
                if (!"model".equals(tag)) {
                    context.error(loc, "The root element must be <model>, not <{0}>", tag);
                    stopped = true;
                    throw new SAXException("wrong root element");
                }
                String name = required(atts, "name", tag, loc);
                object = model = new ModelImpl(loc, name == null ? "" : name);
            } else if (parent.object != null) {
                object = create(tag, parent, atts, loc);
            }
            stack.push(new Frame(tag, object, line));
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            Frame top = stack.peek();
            if (top != null) {
                top.text.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String tag) {
            Frame frame = stack.pop();
            Object object = frame.object;
            String text = frame.text.toString().trim();
            Location textLoc = textLocation(frame);
            if (object instanceof AttributesImpl) {
                finish(tag, (AttributesImpl) object, stack.peek().object, text, textLoc);
            } else if (object instanceof DerivedPropertyImpl) {
                ((DerivedPropertyImpl) object).setExpression(requiredText(text, tag, textLoc), textLoc);
            } else if (object instanceof SourcePropertyImpl) {
                ((SourcePropertyImpl) object).setSourceExpression(requiredText(text, tag, textLoc), textLoc);
            }
        }

        // The line of the first non-blank character of the element's text.
        private Location textLocation(Frame frame) {
            int line = frame.line;
            for (int i = 0; i < frame.text.length() && Character.isWhitespace(frame.text.charAt(i)); i++) {
                if (frame.text.charAt(i) == '\n') {
                    line++;
                }
            }
            return new LocationImpl(file, line);
        }

        private String requiredText(String text, String tag, Location loc) {
            if (text.length() == 0) {
                context.error(loc, "<{0}> needs an expression as its text", tag);
            }
            return text;
        }

        private String required(Attributes atts, String name, String tag, Location loc) {
            String value = atts.getValue(name);
            if (value == null) {
                context.error(loc, "<{0}> needs the attribute \"{1}\"", tag, name);
            }
            return value;
        }

        private boolean bool(Attributes atts, String name, boolean dflt, Location loc) {
            String value = atts.getValue(name);
            if (value == null) {
                return dflt;
            }
            if (!value.equals("true") && !value.equals("false")) {
                context.error(loc, "The attribute \"{0}\" must be true or false, not \"{1}\"", name, value);
                return dflt;
            }
            return value.equals("true");
        }

        private void unexpected(String tag, Frame parent, Location loc) {
            context.error(loc, "<{0}> is not allowed inside <{1}>", tag, parent.tag);
        }

        // Makes the object of a start tag and hooks it to its parent; null skips the element and
        // everything inside it. Elements whose content is only text are finished at their end tag,
        // from a copy of their attributes.
        private Object create(String tag, Frame parentFrame, Attributes atts, Location loc) {
            Object parent = parentFrame.object;
            boolean fits;
            if ("annotation".equals(tag) || "item".equals(tag)) {
                fits = "annotation".equals(tag) ? parent instanceof Annotations : parent instanceof Group;
            } else if ("entity".equals(tag) || "view".equals(tag) || "service".equals(tag)) {
                fits = parent instanceof ModelImpl;
            } else if ("id".equals(tag)) {
                fits = parent instanceof EntityImpl;
            } else if ("property".equals(tag) || "derived".equals(tag) || "method".equals(tag)
                    || "filter".equals(tag) || "variant".equals(tag)) {
                fits = parent instanceof StructuredTypeImpl;
            } else if ("source".equals(tag)) {
                fits = parent instanceof ViewImpl;
            } else if ("function".equals(tag)) {
                fits = parent instanceof ServiceImpl;
            } else if ("parameter".equals(tag)) {
                fits = parent instanceof FilterImpl || parent instanceof FunctionImpl;
            } else if ("criteria".equals(tag)) {
                fits = parent instanceof CriteriaFilterImpl;
            } else if ("style".equals(tag)) {
                fits = parent instanceof PropertyImpl;
            } else if ("validation".equals(tag) || "message".equals(tag)) {
                fits = parent instanceof StyleImpl;
            } else {
                context.error(loc, "Unknown element <{0}>", tag);
                return null;
            }
            if (!fits) {
                unexpected(tag, parentFrame, loc);
                return null;
            }
            if ("annotation".equals(tag)) {
                String name = required(atts, "name", tag, loc);
                return name == null ? null : new Group((Annotations) parent, name);
            }
            if ("item".equals(tag) || "criteria".equals(tag) || "validation".equals(tag) || "message".equals(tag)) {
                if (("item".equals(tag) && required(atts, "name", tag, loc) == null)
                        || ("message".equals(tag) && required(atts, "aspect", tag, loc) == null)) {
                    return null;
                }
                return new AttributesImpl(atts);
            }
            if ("style".equals(tag)) {
                PropertyImpl property = (PropertyImpl) parent;
                if (property.getStyle() != null) {
                    context.error(loc, "{0} has more than one <style>", property.getName());
                    return null;
                }
                StyleImpl style = new StyleImpl();
                property.setStyle(style);
                return style;
            }
            String name = required(atts, "name", tag, loc);
            if (name == null) {
                return null;
            }
            if ("entity".equals(tag) || "view".equals(tag) || "service".equals(tag)) {
                DeclarationImpl definition;
                if ("entity".equals(tag)) {
                    definition = new EntityImpl(loc, name, bool(atts, "persistent", true, loc));
                } else if ("view".equals(tag)) {
                    ViewImpl view = new ViewImpl(loc, name);
                    if (atts.getValue("order") != null) {
                        view.setOrderExpression(atts.getValue("order"), loc);
                    }
                    definition = view;
                } else {
                    definition = new ServiceImpl(loc, name);
                }
                if (!((ModelImpl) parent).addDefinition((Definition) definition)) {
                    context.error(loc, "Duplicate name: the model already defines {0}", name);
                    return null;
                }
                return definition;
            }
            if ("parameter".equals(tag)) {
                String type = required(atts, "type", tag, loc);
                if (type == null) {
                    return null;
                }
                ParameterImpl parameter = new ParameterImpl(loc, name, type);
                List<Parameter> existing = parent instanceof FilterImpl ? ((FilterImpl) parent).getParameters()
                        : ((FunctionImpl) parent).getParameters();
                for (Parameter p : existing) {
                    if (p.getName().equals(name)) {
                        context.error(loc, "Duplicate parameter name {0}", name);
                        return null;
                    }
                }
                if (parent instanceof FilterImpl) {
                    ((FilterImpl) parent).addParameter(parameter);
                } else {
                    ((FunctionImpl) parent).addParameter(parameter);
                }
                return parameter;
            }
            if ("function".equals(tag)) {
                ServiceImpl service = (ServiceImpl) parent;
                if (service.getFunction(name) != null) {
                    context.error(loc, "Duplicate name: service {0} already has a function {1}", service.getName(),
                            name);
                    return null;
                }
                FunctionImpl function = new FunctionImpl(loc, name);
                function.setReturnTypeExpression(atts.getValue("return"));
                service.addFunction(function);
                return function;
            }
            if ("source".equals(tag)) {
                String type = required(atts, "type", tag, loc);
                ViewImpl view = (ViewImpl) parent;
                if (type == null) {
                    return null;
                }
                if (view.getSource(name) != null) {
                    context.error(loc, "Duplicate name: view {0} already has a source {1}", view.getName(), name);
                    return null;
                }
                SourceImpl source = new SourceImpl(loc, name, type, bool(atts, "root", false, loc));
                source.setFilterExpression(atts.getValue("filter"));
                source.setIndexExpression(atts.getValue("index"));
                view.addSource(source);
                return source;
            }
            if ("variant".equals(tag)) {
                String selector = required(atts, "selector", tag, loc);
                if (selector == null) {
                    return null;
                }
                VariantImpl variant = new VariantImpl(loc, name, selector);
                ((StructuredTypeImpl) parent).addVariant(variant);
                return variant;
            }
            return createChild(tag, (StructuredTypeImpl) parent, name, atts, loc);
        }

        // id, property, derived, method and filter: members of an entity or view.
        private Object createChild(String tag, StructuredTypeImpl owner, String name, Attributes atts, Location loc) {
            StructuredTypeChild child;
            if ("method".equals(tag)) {
                MethodImpl method = new MethodImpl(loc, name);
                method.setReturnTypeExpression(atts.getValue("return"));
                child = method;
            } else if ("filter".equals(tag)) {
                String query = atts.getValue("query");
                if (query != null) {
                    if (atts.getValue("criteria") != null || atts.getValue("order") != null) {
                        context.error(loc, "Filter {0} has a query, so it takes no criteria or order", name);
                    }
                    child = new PassthroughFilterImpl(loc, name, query);
                } else {
                    CriteriaFilterImpl filter = new CriteriaFilterImpl(loc, name);
                    if (atts.getValue("criteria") != null) {
                        filter.setCriteriaExpression(atts.getValue("criteria"), loc);
                    }
                    if (atts.getValue("order") != null) {
                        filter.setOrderExpression(atts.getValue("order"), loc);
                    }
                    child = filter;
                }
            } else {
                String type = required(atts, "type", tag, loc);
                if (type == null) {
                    return null;
                }
                if ("derived".equals(tag)) {
                    child = new DerivedPropertyImpl(loc, name, type);
                } else if (owner instanceof ViewImpl) {
                    child = bool(atts, "id", false, loc) ? new SourceIdPropertyImpl(loc, name, type)
                            : new SourcePropertyImpl(loc, name, type);
                } else {
                    child = dataProperty(tag, name, type, atts, loc);
                }
            }
            if (owner.getChildByName(name) != null) {
                context.error(loc, "Duplicate name: {0} already has a member {1}", owner.getName(), name);
                return null;
            }
            owner.addChild(child);
            return child;
        }

        private DataPropertyImpl dataProperty(String tag, String name, String type, Attributes atts, Location loc) {
            DataPropertyImpl p = "id".equals(tag) ? new IdPropertyImpl(loc, name, type)
                    : new DataPropertyImpl(loc, name, type);
            p.setOptional(bool(atts, "optional", false, loc));
            p.setUnique(bool(atts, "unique", false, loc));
            p.setVersion(bool(atts, "version", false, loc));
            p.setMappedByName(atts.getValue("mappedBy"));
            p.setGuardExpression(atts.getValue("guard"));
            String length = atts.getValue("length");
            if (length != null) {
                try {
                    p.setLength("unbounded".equals(length) ? -1 : Integer.parseInt(length.trim()));
                } catch (NumberFormatException e) {
                    context.error(loc, "The length must be a number or \"unbounded\", not \"{0}\"", length);
                }
            }
            String cardinality = atts.getValue("cardinality");
            if (cardinality != null) {
                try {
                    p.setAssociationCardinality(
                            AssociationCardinality.valueOf(cardinality.trim().toUpperCase().replace('-', '_')));
                } catch (IllegalArgumentException e) {
                    context.error(loc, "Unknown cardinality \"{0}\": write one-to-one, one-to-many, many-to-one or many-to-many",
                            cardinality);
                }
            }
            return p;
        }

        // End of item, criteria, validation and message: their text is complete.
        private void finish(String tag, AttributesImpl atts, Object parent, String text, Location textLoc) {
            if ("item".equals(tag)) {
                Group group = (Group) parent;
                group.target.setAnnotationItem(group.name, atts.getValue("name"), text);
            } else if ("criteria".equals(tag)) {
                CriteriaFilterImpl filter = (CriteriaFilterImpl) parent;
                if (filter.getCriteriaExpression() != null) {
                    context.error(textLoc, "Filter {0} has its criteria twice", filter.getName());
                } else if (text.length() > 0) {
                    filter.setCriteriaExpression(text, textLoc);
                }
            } else if ("validation".equals(tag)) {
                ((StyleImpl) parent).addValidation(
                        new ValidationImpl(atts.getValue("bundle"), requiredText(text, tag, textLoc), textLoc));
            } else {
                ((StyleImpl) parent).addMessage(
                        new LocalizeableStyleMessageImpl(atts.getValue("aspect"), atts.getValue("bundle"), text));
            }
        }
    }
}
