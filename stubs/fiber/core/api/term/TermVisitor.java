// Stand-in for the absent fiber.core model library: double-dispatch visitor over every concrete term kind.
package fiber.core.api.term;

import fiber.core.api.term.arithmetic.DivTerm;
import fiber.core.api.term.arithmetic.MinusTerm;
import fiber.core.api.term.arithmetic.ModTerm;
import fiber.core.api.term.arithmetic.MulTerm;
import fiber.core.api.term.arithmetic.PlusTerm;
import fiber.core.api.term.arithmetic.UnaryMinusTerm;
import fiber.core.api.term.equality.EqTerm;
import fiber.core.api.term.equality.NotEqTerm;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.function.Lambda;
import fiber.core.api.term.function.MethodLambda;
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
import fiber.core.api.term.ref.CollectionBasedPropertyReference;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.MethodReference;
import fiber.core.api.term.ref.ParamReference;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.SourceReference;
import fiber.core.api.term.ref.SourceTypeReference;
import fiber.core.api.term.ref.ThisReference;

public interface TermVisitor {
    Object visitPlusTerm(PlusTerm term);

    Object visitMinusTerm(MinusTerm term);

    Object visitMulTerm(MulTerm term);

    Object visitDivTerm(DivTerm term);

    Object visitModTerm(ModTerm term);

    Object visitUnaryMinusTerm(UnaryMinusTerm term);

    Object visitEqTerm(EqTerm term);

    Object visitNotEqTerm(NotEqTerm term);

    Object visitAndTerm(AndTerm term);

    Object visitOrTerm(OrTerm term);

    Object visitNotTerm(NotTerm term);

    Object visitTernaryTerm(TernaryTerm term);

    Object visitSwitchTerm(SwitchTerm term);

    Object visitLessTerm(LessTerm term);

    Object visitLessEqTerm(LessEqTerm term);

    Object visitGreaterTerm(GreaterTerm term);

    Object visitGreaterEqTerm(GreaterEqTerm term);

    Object visitInvocation(Invocation term);

    Object visitLambda(Lambda term);

    Object visitMethodLambda(MethodLambda term);

    Object visitBooleanLiteral(BooleanLiteral term);

    Object visitCharacterLiteral(CharacterLiteral term);

    Object visitStringLiteral(StringLiteral term);

    Object visitIntegerLiteral(IntegerLiteral term);

    Object visitLongLiteral(LongLiteral term);

    Object visitFloatLiteral(FloatLiteral term);

    Object visitDoubleLiteral(DoubleLiteral term);

    Object visitCollectionLiteral(CollectionLiteral term);

    Object visitThisReference(ThisReference term);

    Object visitParamReference(ParamReference term);

    Object visitPropertyReference(PropertyReference term);

    Object visitCollectionBasedPropertyReference(CollectionBasedPropertyReference term);

    Object visitFunctionReference(FunctionReference term);

    Object visitMethodReference(MethodReference term);

    Object visitSourceReference(SourceReference term);

    Object visitSourceTypeReference(SourceTypeReference term);

    Object visitCoercion(Coercion term);

    Object visitIndexLookup(IndexLookup term);

    Object visitIsMissingTerm(IsMissingTerm term);
}
