package fiber.gen.filter.view;

import fiber.core.api.BuildContext;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.term.BinaryTerm;
import fiber.core.api.term.Coercion;
import fiber.core.api.term.Term;
import fiber.core.api.term.arithmetic.DivTerm;
import fiber.core.api.term.arithmetic.MinusTerm;
import fiber.core.api.term.arithmetic.MulTerm;
import fiber.core.api.term.arithmetic.PlusTerm;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.ref.CollectionBasedPropertyReference;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.SourceReference;
import fiber.core.api.term.ref.SourceTypeReference;
import fiber.core.api.term.ref.ThisReference;
import fiber.core.api.type.Type;
import fiber.core.api.view.SourceProperty;
import fiber.core.impl.service.StandardFunctionsService;
import fiber.core.impl.type.base.BaseTypesImpl;
import fiber.gen.filter.JpqlTermFormatter;

import java.util.Iterator;

/**
 * Class for rendering terms into JPQL expressions based on a view used for
 * generation of the JPQL. Source properties of the view are rendered through
 * their source terms and source references through the source names.
 */
public class ViewJpqlTermFormatter extends JpqlTermFormatter {

	/**
	 * The string type, used to detect string concatenation in plus terms.
	 */
	protected final Type stringType = BaseTypesImpl.getInstance().getStringType();

	/**
	 * Creates a formatter reporting errors to the given build context.
	 */
	public ViewJpqlTermFormatter(BuildContext buildContext) {
		super(null, buildContext);
	}

	@Override
	public String format(Term term) {
		buildContext.pushErrorCount();
		String formatted = "";
		// Visits that report an error return null, so the result here may be null.
		formatted = (String) term.accept(this);
		buildContext.popErrorCount();
		return formatted;
	}

	// ///////////////////////////////
	// ref package
	// ///////////////////////////////
	@Override
	public Object visitThisReference(ThisReference thisRef) {
		// The view itself has no alias in the FROM clause, so a this reference renders as empty
		// text.
		return "";
	}

	/**
	 * If the property reference denotes a SourceProperty it is just replaced by its
	 * term. Otherwise invokes the superclass' implementation.
	 * 
	 */
	@Override
	public Object visitPropertyReference(PropertyReference propRef) {
		// check if it's a view source property and if so rebuild it
		if (propRef.getProperty().isSource()) {
			// A view property is replaced by its source term and visited recursively, so criteria
			// and order terms on view properties become paths over the sources.
			return ((SourceProperty) propRef.getProperty()).getSourceTerm().accept(this);
		}
		return super.visitPropertyReference(propRef);
	}

	public Object visitSourceReference(SourceReference sourceReference) {
		Term base = sourceReference.getBaseTerm();
		// Only sources reached directly from the view have a name in the FROM clause; any other
		// base reports an error and yields null.
		if (base instanceof ThisReference) {
			return sourceReference.getSourceName();
		} else {
			buildContext.error("Invalid SourceReference. Only sources of the given view may be referenced.");
			return null;
		}
	}

	public Object visitSourceTypeReference(SourceTypeReference sourceTypeReference) {
		return sourceTypeReference.getSource().getName();
	}

	public Object visitCollectionBasedPropertyReference(CollectionBasedPropertyReference reference) {
		// For example, a base rendered as "c" and the property "employees" give "c.employees".
		return reference.getBaseTerm().accept(this) + "." + reference.getPropertyName();
	}

	// ///////////////////////////////
	// arithmethic package
	// ///////////////////////////////

	public Object visitPlusTerm(PlusTerm plusTerm) {
		// + is used for strings concatenation and for numeric terms
		Term left = plusTerm.getLeft();
		Term right = plusTerm.getRight();
		// The string test runs first, so operands that can both coerce to string are concatenated
		// even if they are also numeric.
		if (left.getType().canCoerceTo(stringType) && right.getType().canCoerceTo(stringType)) {
			// render via string concatenation
			return "CONCAT(" + left.accept(this) + "," + right.accept(this) + ")";
		} else {
			return visitBasicArithmeticTerm(plusTerm, "+");
		}
	}

	public Object visitDivTerm(DivTerm divTerm) {
		return visitBasicArithmeticTerm(divTerm, "/");
	}

	public Object visitMinusTerm(MinusTerm minusTerm) {
		return visitBasicArithmeticTerm(minusTerm, "-");
	}

	public Object visitMulTerm(MulTerm mulTerm) {
		return visitBasicArithmeticTerm(mulTerm, "*");
	}

	private String visitBasicArithmeticTerm(BinaryTerm term, String operator) {
		Term left = term.getLeft();
		Term right = term.getRight();
		// only numeric operands are rendered as an infix expression
		if (left.getType().getLeafType().isNumericType() && right.getType().getLeafType().isNumericType()) {
			return left.accept(this) + operator + right.accept(this);
		} else {
			buildContext.error("Invalid arithmetic term. Only numeric types are supported in arithmetic operations.");
			return null;
		}
	}

	// ///////////////////////////////
	// function package
	// ///////////////////////////////

	@Override
	public Object visitFunctionReference(FunctionReference funcRef) {
		Function function = funcRef.getFunction();
		// Collection aggregates map to JPQL aggregate names, and both COUNT and SIZE render as
		// COUNT.
		if (StandardFunctionsService.COLLECTIONMIN.equals(function)) {
			return "MIN";
		} else if (funcRef.getFunction().equals(StandardFunctionsService.COLLECTIONMAX)) {
			return "MAX";
		} else if (funcRef.getFunction().equals(StandardFunctionsService.COLLECTIONSUM)) {
			return "SUM";
		} else if (funcRef.getFunction().equals(StandardFunctionsService.COLLECTIONAVG)) {
			return "AVG";
		} else if (funcRef.getFunction().equals(StandardFunctionsService.CONTAINS)) {
			return "MEMBER OF";
		} else if (funcRef.getFunction().equals(StandardFunctionsService.COUNT) || StandardFunctionsService.SIZE.equals(function)) {
			return "COUNT";
		} else {
			return super.visitFunctionReference(funcRef);
		}
	}

	@Override
	public Object visitInvocation(Invocation invocation) {
		Term target = invocation.getTarget();
		if (target instanceof FunctionReference) {
			Service service = ((FunctionReference) target).getService();
			// Only functions of the service named "Builtin" are rendered here as NAME(arg,...);
			// all others go to the superclass.
			if (service.getName().equals("Builtin")) {
				// render builtin functions as NAME(arg,...)
				StringBuilder invocationText = new StringBuilder();
				invocationText.append(target.accept(this));
				invocationText.append("(");
				Iterator<Term> args = invocation.getArguments().iterator();
				while (args.hasNext()) {
					Term argument = args.next();
					invocationText.append(argument.accept(this));
					// Commas go only between arguments, so an invocation without arguments renders
					// as "NAME()".
					if (args.hasNext()) {
						invocationText.append(",");
					}
				}
				invocationText.append(")");
				return invocationText.toString();
			}
		}
		return super.visitInvocation(invocation);
	}

	// ///////////////////////////////
	// expr package
	// ///////////////////////////////

	/**
	 * Coercions are simply ignored so only the coerced term is rendered.
	 */
	public Object visitCoercion(Coercion coercion) {
		// Coercions add no JPQL of their own, so only the coerced term is rendered.
		return coercion.getTerm().accept(this);
	}
}
