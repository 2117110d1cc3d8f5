/*
 * Each call turns one term tree into one ActionScript expression string through the visitor:
 * term.accept dispatches to the matching visit method, which formats its subterms by calling
 * formatTerm again. formatTerm is the single point that turns a null visitor result into a
 * build-context error and the text "null". The resulting output still parses, and the whole tree
 * is still walked. The mutable state is thisExpression and buildContext. thisExpression reaches
 * the output through visitThisReference and formatThisProperty. Subclasses change how "this"
 * properties and service targets are written by overriding formatThisProperty and
 * formatServiceReference.
 */
package fiber.gen.as;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.api.term.BinaryTerm;
import fiber.core.api.term.IndexLookup;
import fiber.core.api.term.IsMissingTerm;
import fiber.core.api.term.Term;
import fiber.core.api.term.arithmetic.DivTerm;
import fiber.core.api.term.arithmetic.MinusTerm;
import fiber.core.api.term.arithmetic.ModTerm;
import fiber.core.api.term.arithmetic.MulTerm;
import fiber.core.api.term.arithmetic.PlusTerm;
import fiber.core.api.term.arithmetic.UnaryMinusTerm;
import fiber.core.api.term.equality.EqTerm;
import fiber.core.api.term.equality.NotEqTerm;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.literal.BooleanLiteral;
import fiber.core.api.term.literal.CharacterLiteral;
import fiber.core.api.term.literal.CollectionLiteral;
import fiber.core.api.term.literal.DoubleLiteral;
import fiber.core.api.term.literal.FloatLiteral;
import fiber.core.api.term.literal.IntegerLiteral;
import fiber.core.api.term.literal.LongLiteral;
import fiber.core.api.term.literal.StringLiteral;
import fiber.core.api.term.logic.AndTerm;
import fiber.core.api.term.logic.NotTerm;
import fiber.core.api.term.logic.OrTerm;
import fiber.core.api.term.logic.SwitchTerm;
import fiber.core.api.term.logic.TernaryTerm;
import fiber.core.api.term.order.GreaterEqTerm;
import fiber.core.api.term.order.GreaterTerm;
import fiber.core.api.term.order.LessEqTerm;
import fiber.core.api.term.order.LessTerm;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.ParamReference;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.Reference;
import fiber.core.api.term.ref.ThisReference;
import fiber.core.impl.term.TermVisitorBase;
import fiber.core.util.StringUtils;
import fiber.gen.api.TermFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders terms as ActionScript expressions. Operators keep their ActionScript spelling and every
 * binary operation is parenthesized, e.g. "(this.price * this.quantity)". Built-in collection
 * functions become members of the collection ("c.length", "c.contains(x)"), and a service
 * function call "S.f(a)" becomes "s.f(a)", a call on the variable named after the service with a
 * lower-case first letter. A coercion renders as its inner term. Terms with no ActionScript form
 * are reported to the build context and render as "null".
 */
public class ASTermFormatter extends TermVisitorBase implements TermFormatter {

    /**
     * Used here only to record the ArrayCollection import for collection literals and to get the
     * class name to write.
     */
    protected ASTypeHelper typeHelper;

    protected Model model;

    /**
     * Receives the error for every term that has no ActionScript form; setBuildContext can swap it
     * between format calls.
     */
    protected BuildContext buildContext;

    /** The text "this" renders as. */
    protected String thisExpression = "this";

    public ASTermFormatter(ASTypeHelper typeHelper, Model model, BuildContext buildContext) {
        this.typeHelper = typeHelper;
        this.model = model;
        this.buildContext = buildContext;
    }

    /**
     * @see fiber.gen.api.TermFormatter#format(fiber.core.api.term.Term)
     */
    public String format(Term term) {
        // A missing term gives an empty string and reports nothing, unlike an unsupported term,
        // which gives "null" and an error.
        return (term == null) ? "" : formatTerm(term);
    }

    public BuildContext getBuildContext() {
        return buildContext;
    }

    public void setBuildContext(BuildContext buildContext) {
        this.buildContext = buildContext;
    }

    /**
     * Sets what "this" renders as, e.g. the variable holding a validated value.
     */
    protected void setThisExpression(String thisExpression) {
        this.thisExpression = thisExpression;
    }

    /**
     * Formats a term, reporting one that has no ActionScript form.
     */
    protected String formatTerm(Term term) {
        // Visit methods return either a String or null; null means no ActionScript form, for
        // example a built-in function other than size, count or contains. Replacing it with "null"
        // lets the enclosing expression still be built and the rest of the tree still be checked.
        Object result = term.accept(this);
        if (result == null) {
            buildContext.error("A term of kind {0} cannot be written in ActionScript (location: {1}).",
                    new Object[]{term.getClass().getSimpleName(), String.valueOf(term.getLocation())});
            return "null";
        }
        return (String) result;
    }

    /**
     * The parentheses make precedence explicit, so the tree shape is kept whatever ActionScript's
     * operator priorities are. PlusTerm(a, MulTerm(b, c)) gives "(a + (b * c))".
     */
    protected String formatBinary(BinaryTerm term, String operator) {
        return "(" + formatTerm(term.getLeft()) + " " + operator + " " + formatTerm(term.getRight()) + ")";
    }

    /**
     * Renders a property of "this".
     */
    protected String formatThisProperty(String propertyName) {
        // Overridden by ModelInternalASTermFormatter, which writes the backing field instead; with
        // the default thisExpression, "name" gives "this.name".
        return thisExpression + "." + propertyName;
    }

    /**
     * Renders the object a service function is called on: the service name with a lower-case first
     * letter.
     */
    protected String formatServiceReference(Service service) {
        return StringUtils.uncapitalize(service.getName());
    }

    private List<String> formatTerms(List<Term> terms) {
        List<String> result = new ArrayList<String>();
        for (Term term : terms) {
            result.add(formatTerm(term));
        }
        return result;
    }

    /**
     * Only the double quote, backslash, newline, carriage return and tab are escaped; every other
     * character is copied as is. For example, a"b becomes "a\"b" with the surrounding quotes
     * added.
     */
    private static String quote(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    public Object visitPlusTerm(PlusTerm term) {
        return formatBinary(term, "+");
    }

    public Object visitMinusTerm(MinusTerm term) {
        return formatBinary(term, "-");
    }

    public Object visitMulTerm(MulTerm term) {
        return formatBinary(term, "*");
    }

    public Object visitDivTerm(DivTerm term) {
        return formatBinary(term, "/");
    }

    public Object visitModTerm(ModTerm term) {
        return formatBinary(term, "%");
    }

    public Object visitUnaryMinusTerm(UnaryMinusTerm term) {
        // The parentheses keep a negated operand apart from a preceding minus: a - (-x) renders as
        // "(a - (-x))" rather than "a - -x".
        return "(-" + formatTerm(term.getTerm()) + ")";
    }

    public Object visitEqTerm(EqTerm term) {
        return formatBinary(term, "==");
    }

    public Object visitNotEqTerm(NotEqTerm term) {
        return formatBinary(term, "!=");
    }

    public Object visitAndTerm(AndTerm term) {
        return formatBinary(term, "&&");
    }

    public Object visitOrTerm(OrTerm term) {
        return formatBinary(term, "||");
    }

    public Object visitNotTerm(NotTerm term) {
        // No parentheses are added here; a binary operand already carries its own, as in "!(a &&
        // b)".
        return "!" + formatTerm(term.getTerm());
    }

    public Object visitTernaryTerm(TernaryTerm term) {
        return "(" + formatTerm(term.getCondition()) + " ? " + formatTerm(term.getThenTerm()) + " : "
                + formatTerm(term.getElseTerm()) + ")";
    }

    /**
     * ActionScript has no switch expression, so this gives nested conditionals on the selector.
     */
    public Object visitSwitchTerm(SwitchTerm term) {
        // The selector text is repeated in every comparison, so it is evaluated once per case at
        // run time. Cases are wrapped from the last one outward, so the first case is tested
        // first. For selector x, keys 1 and 2, values "a" and "b", and default "c", the result is
        // (x == 1 ? "a" : (x == 2 ? "b" : "c")). Without a default, the innermost branch is null.
        String selector = formatTerm(term.getSelector());
        String result = (term.getDefaultTerm() != null) ? formatTerm(term.getDefaultTerm()) : "null";
        List<Term> keys = term.getCaseKeys();
        List<Term> values = term.getCaseValues();
        for (int i = keys.size() - 1; i >= 0; i--) {
            result = "(" + selector + " == " + formatTerm(keys.get(i)) + " ? " + formatTerm(values.get(i)) + " : "
                    + result + ")";
        }
        return result;
    }

    public Object visitLessTerm(LessTerm term) {
        return formatBinary(term, "<");
    }

    public Object visitLessEqTerm(LessEqTerm term) {
        return formatBinary(term, "<=");
    }

    public Object visitGreaterTerm(GreaterTerm term) {
        return formatBinary(term, ">");
    }

    public Object visitGreaterEqTerm(GreaterEqTerm term) {
        return formatBinary(term, ">=");
    }

    /**
     * Built-in functions (service "Builtin") size, count and contains become collection members;
     * other built-ins have no ActionScript form. Service functions are called on the service's
     * variable, see formatServiceReference.
     */
    public Object visitInvocation(Invocation term) {
        // Arguments are formatted before the target is examined, so errors inside arguments are
        // reported even when the call itself is unsupported. A target that is not a function
        // reference is formatted as an expression and called directly.
        List<String> args = formatTerms(term.getArguments());
        if (!(term.getTarget() instanceof FunctionReference)) {
            return formatTerm(term.getTarget()) + "(" + StringUtils.join(args.iterator(), ", ") + ")";
        }
        FunctionReference ref = (FunctionReference) term.getTarget();
        String name = ref.getFunctionName();
        if ("Builtin".equals(ref.getService().getName())) {
            // The argument count must match exactly. Size(c) gives "c.length", but size called
            // with two arguments falls through to null and is reported by formatTerm.
            if (("size".equals(name) || "count".equals(name)) && args.size() == 1) {
                return args.get(0) + ".length";
            }
            if ("contains".equals(name) && args.size() == 2) {
                return args.get(0) + ".contains(" + args.get(1) + ")";
            }
            return null;
        }
        return formatServiceReference(ref.getService()) + "." + name + "(" + StringUtils.join(args.iterator(), ", ")
                + ")";
    }

    public Object visitBooleanLiteral(BooleanLiteral term) {
        return term.getValue() ? "true" : "false";
    }

    public Object visitCharacterLiteral(CharacterLiteral term) {
        // The character becomes a one-character string literal, matching the String type the type
        // formatter gives for char.
        return quote(String.valueOf(term.getValue()));
    }

    public Object visitStringLiteral(StringLiteral term) {
        return quote(term.getValue());
    }

    public Object visitIntegerLiteral(IntegerLiteral term) {
        return Integer.toString(term.getValue());
    }

    public Object visitLongLiteral(LongLiteral term) {
        return Long.toString(term.getValue());
    }

    public Object visitFloatLiteral(FloatLiteral term) {
        return Float.toString(term.getValue());
    }

    public Object visitDoubleLiteral(DoubleLiteral term) {
        return Double.toString(term.getValue());
    }

    /** Gives "new ArrayCollection([a, b])", importing ArrayCollection. */
    public Object visitCollectionLiteral(CollectionLiteral term) {
        // Passing false lets the import manager choose whether to write the simple or the
        // qualified class name.
        String collectionClass = typeHelper.addImport("mx.collections.ArrayCollection", false);
        return "new " + collectionClass + "([" + StringUtils.join(formatTerms(term.getElements()).iterator(), ", ")
                + "])";
    }

    public Object visitThisReference(ThisReference term) {
        return thisExpression;
    }

    public Object visitParamReference(ParamReference term) {
        return term.getParamName();
    }

    /**
     * A base that is a reference is replaced by the term it resolves to. This way a name that
     * resolves to "this" still goes through formatThisProperty and picks up the validation value
     * or the field prefix. Any other base is formatted in its resolved form.
     */
    public Object visitPropertyReference(PropertyReference term) {
        Term base = term.getBaseTerm();
        if (base instanceof Reference) {
            base = ((Reference) base).getResolved();
        }
        if (base instanceof ThisReference) {
            return formatThisProperty(term.getPropertyName());
        }
        return formatTerm(base) + "." + term.getPropertyName();
    }

    /** A function named without a call renders as its name. */
    public Object visitFunctionReference(FunctionReference term) {
        return term.getFunctionName();
    }

    public Object visitIndexLookup(IndexLookup term) {
        return formatTerm(term.getBaseTerm()) + "[" + formatTerm(term.getIndex()) + "]";
    }

    public Object visitIsMissingTerm(IsMissingTerm term) {
        // A loose equality test against null renders the check; the operand is formatted like any
        // other term.
        return "(" + formatTerm(term.getTerm()) + " == null)";
    }
}
