/*
 * Converts a filter term tree into JPQL text with a visitor. The format method accepts only an
 * invocation or an AND term at the top, then hands the term to the visit methods. Each visit
 * method returns a string fragment, and its caller joins these fragments with spaces or dots.
 * Operator keywords come from a static table keyed by function, the this-reference becomes the
 * entity alias, and parameters become named placeholders. Problems are recorded on the build
 * context instead of being thrown, and a visit method that records one returns null.
 */
package fiber.gen.filter;

import fiber.core.api.BuildContext;
import fiber.core.api.service.Function;
import fiber.core.api.term.Term;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.literal.BooleanLiteral;
import fiber.core.api.term.literal.CharacterLiteral;
import fiber.core.api.term.literal.DoubleLiteral;
import fiber.core.api.term.literal.FloatLiteral;
import fiber.core.api.term.literal.IntegerLiteral;
import fiber.core.api.term.literal.LongLiteral;
import fiber.core.api.term.literal.StringLiteral;
import fiber.core.api.term.logic.AndTerm;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.ParamReference;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.Reference;
import fiber.core.api.term.ref.ThisReference;
import fiber.core.impl.service.FilterFunctionsService;
import fiber.core.impl.term.TermVisitorBase;
import fiber.gen.api.TermFormatter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JpqlTermFormatter
extends TermVisitorBase
implements TermFormatter
{
//----------------------------------------------------------------------
// Instance Variables
//----------------------------------------------------------------------

  private final String entityAlias;
  
  /**
   * Collects every error recorded while formatting; callers such as the JPQL generator check its
   * error count after format to decide whether to use the output.
   */
  protected BuildContext buildContext;
  
  /**
   * This table is shared by all instances and filled once when the class loads. A function that is
   * not in it makes visitFunctionReference record an error.
   */
  private static final Map<Function, String> functionSymbols = new HashMap<Function, String>();

  static {
    functionSymbols.put(FilterFunctionsService.EQUALS, "=");
    functionSymbols.put(FilterFunctionsService.NOT_EQUALS, "<>");
    functionSymbols.put(FilterFunctionsService.LIKE, "like");
    functionSymbols.put(FilterFunctionsService.NOT_LIKE, "not like");
    functionSymbols.put(FilterFunctionsService.CONTAINS, "member of");
    functionSymbols.put(FilterFunctionsService.NOT_CONTAINS, "not member of");
    functionSymbols.put(FilterFunctionsService.GREATER_THAN, ">");
    functionSymbols.put(FilterFunctionsService.GREATER_EQUALS, ">=");
    functionSymbols.put(FilterFunctionsService.LESS_THAN, "<");
    functionSymbols.put(FilterFunctionsService.LESS_EQUALS, "<=");
    // The ordering entries take one argument each, so an order term renders through the
    // single-argument branch of visitInvocation, for example "Foo_alias.name asc".
    functionSymbols.put(FilterFunctionsService.ASCENDING, "asc");
    functionSymbols.put(FilterFunctionsService.DESCENDING, "desc");
  }

//----------------------------------------------------------------------
// Constructors and Setup
//----------------------------------------------------------------------

  /**
   * Constructor.
   * 
   * @param entityAlias the alias for the Entity to be used in the JPQL.
   * @param buildContext the BuildContext to use while building and formatting the the JPQL.
   */
  public JpqlTermFormatter(String entityAlias, BuildContext buildContext)
  {
    this.entityAlias = entityAlias;
    this.buildContext = buildContext;
  }

//----------------------------------------------------------------------
// Public Methods
//----------------------------------------------------------------------

  /*
   * (non-Javadoc)
   * @see fiber.gen.api.TermFormatter#format(fiber.core.api.term.Term)
   */
  public String format(Term term)
  {
    // This push is paired with the pop below, and both run on the valid and invalid paths alike.
    buildContext.pushErrorCount();
    String formatted = "";
    
    // A term that is neither an invocation nor an AND term, such as a bare literal or reference,
    // records an error and leaves the result as the empty string.
    if (term instanceof Invocation == false && term instanceof AndTerm == false)
    {
      buildContext.error("Invalid JPQL term.");
    }
    else
    {
      formatted = (String)term.accept(this);
    }

    buildContext.popErrorCount();
    
    return formatted;
  }
  
  /*
   * (non-Javadoc)
   * @see fiber.gen.api.TermFormatter#getBuildContext()
   */
  public BuildContext getBuildContext()
  {
    return buildContext;
  }

  /*
   * (non-Javadoc)
   * @see fiber.gen.api.TermFormatter#setBuildContext(fiber.core.api.BuildContext)
   */
  public void setBuildContext(BuildContext buildContext)
  {
    this.buildContext = buildContext;
  }

//----------------------------------------------------------------------
// Term Visitor Methods
//---------------------------------------------------------------------- 

  public Object visitAndTerm(AndTerm andTerm)
  {
    Term left = andTerm.getLeft();
    Term right = andTerm.getRight();
    
    // Attempting to AND anything other than a pair of Invocations or other AndTerms is invalid.
    if ((left instanceof Invocation == false && left instanceof AndTerm == false) || 
        ((right instanceof Invocation == false && right instanceof AndTerm == false))) 
    {
      buildContext.error("Invalid AndTerm.");
    }
    else
    {
      return left.accept(this) + " and " + right.accept(this);
    }
    
    // This line is reached only after an error has been recorded, so the caller receives null.
    return null;
  }

  public Object visitInvocation(Invocation invocation)
  {
    Term target = invocation.getTarget();
    if (target instanceof FunctionReference)
    {
      Iterator<Term> iter = invocation.getArguments().iterator();
      // The invocation must have at least one argument. For example, EQUALS applied to a property
      // of this and a parameter p renders as "Foo_alias.name = :p".
      Term firstArg = iter.next();
      Term secondArg = iter.hasNext() ? iter.next() : null;
      // The contains functions are matched by name and need two arguments. Their operands are
      // swapped, so contains(tags, 'x') becomes "'x' member of Foo_alias.tags", with the value
      // placed before the collection.
      if (((FunctionReference)target).getFunctionName().equals(FilterFunctionsService.CONTAINS.getName()) ||
          ((FunctionReference)target).getFunctionName().equals(FilterFunctionsService.NOT_CONTAINS.getName()))
      {
        // Reverse the order of the terms for these operators.
        return secondArg.accept(this) + " " + 
               target.accept(this) + " " +  
               firstArg.accept(this);
      }
      else
      {
        // When there is no second argument the result ends at the operator symbol, as with the
        // ascending and descending order functions.
        return firstArg.accept(this) + " " + 
               target.accept(this) + (secondArg != null ? " " + secondArg.accept(this) : "");
      }
    }
    else 
    {
      buildContext.error("Invalid Invocation.");
    }

    return null;
  }

  public Object visitFunctionReference(FunctionReference funcRef)
  {
    Function function = funcRef.getFunction();
    String functionSymbol = functionSymbols.get(function);
    
    if ( functionSymbol != null )
    {
      return functionSymbol;
    }
    else
    {
      buildContext.error("Invalid FunctionReference.");
      return null;
    }
  }

  public Object visitPropertyReference(PropertyReference propRef)
  {
    Term base = propRef.getBaseTerm();
    // A reference base is replaced by the term it resolves to before it is visited. Nested
    // properties then chain, for example "Foo_alias.owner.name".
    if (base instanceof Reference)
    {
      base = ((Reference) base).getResolved();
    }
    return base.accept(this) + "." + propRef.getPropertyName();
  }

  public Object visitThisReference(ThisReference thisRef)
  {
    return entityAlias;
  }

  public Object visitParamReference(ParamReference paramRef)
  {
    // A parameter named p becomes the JPQL named placeholder ":p".
    return ":" + paramRef.getParamName();
  }

  public Object visitCharacterLiteral(CharacterLiteral characterLiteral)
  {
    return "'" + escapeQuotes(characterLiteral.getValue()) + "'";
  }

  public Object visitStringLiteral(StringLiteral stringLiteral)
  {
    return "'" + escapeQuotes(stringLiteral.getValue()) + "'";
  }

  public Object visitBooleanLiteral(BooleanLiteral booleanLiteral)
  {
    // Booleans are emitted as the upper-case keywords rather than as Java's lower-case text.
    return booleanLiteral.getValue() ? "TRUE" : "FALSE";
  }

  public Object visitDoubleLiteral(DoubleLiteral doubleLiteral)
  {
    return Double.toString(doubleLiteral.getValue());
  }

  public Object visitFloatLiteral(FloatLiteral floatLiteral)
  {
    return Float.toString(floatLiteral.getValue());
  }

  public Object visitIntegerLiteral(IntegerLiteral integerLiteral)
  {
    return Integer.toString(integerLiteral.getValue());
  }

  public Object visitLongLiteral(LongLiteral longLiteral)
  {
    return Long.toString(longLiteral.getValue());
  }

  /**
   * Doubles single quotes so that a literal value cannot terminate the JPQL string literal.
   */
  private static String escapeQuotes(Object value)
  {
    // For example, O'Neil becomes O''Neil, and the visitor then wraps it to give 'O''Neil'.
    return String.valueOf(value).replace("'", "''");
  }
}
