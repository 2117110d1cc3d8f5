// Stand-in for the absent fiber.core model library: base term visitor; each default visit walks the child terms in written order and returns null.
package fiber.core.impl.term;

import java.util.List;

import fiber.core.api.term.Coercion;
import fiber.core.api.term.IndexLookup;
import fiber.core.api.term.IsMissingTerm;
import fiber.core.api.term.Term;
import fiber.core.api.term.TermVisitor;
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

// Coercion returns what its inner term gives, so formatters that do not handle coercions still render the operand.
public class TermVisitorBase implements TermVisitor {
    protected void walk(Term term) {
        if (term != null) {
            term.accept(this);
        }
    }

    protected void walkAll(List<? extends Term> terms) {
        if (terms != null) {
            for (Term t : terms) {
                walk(t);
            }
        }
    }

    public Object visitPlusTerm(PlusTerm term) {
        walk(term.getLeft());
        walk(term.getRight());
        return null;
    }

    public Object visitMinusTerm(MinusTerm term) {
        walk(term.getLeft());
        walk(term.getRight());
        return null;
    }

    public Object visitMulTerm(MulTerm term) {
        walk(term.getLeft());
        walk(term.getRight());
        return null;
    }

    public Object visitDivTerm(DivTerm term) {
        walk(term.getLeft());
        walk(term.getRight());
        return null;
    }

    public Object visitModTerm(ModTerm term) {
        walk(term.getLeft());
        walk(term.getRight());
        return null;
    }

    public Object visitUnaryMinusTerm(UnaryMinusTerm term) {
        walk(term.getTerm());
        return null;
    }

    public Object visitEqTerm(EqTerm term) {
        walk(term.getLeft());
        walk(term.getRight());
        return null;
    }

    public Object visitNotEqTerm(NotEqTerm term) {
        walk(term.getLeft());
        walk(term.getRight());
        return null;
    }

    public Object visitAndTerm(AndTerm term) {
        walk(term.getLeft());
        walk(term.getRight());
        return null;
    }

    public Object visitOrTerm(OrTerm term) {
        walk(term.getLeft());
        walk(term.getRight());
        return null;
    }

    public Object visitNotTerm(NotTerm term) {
        walk(term.getTerm());
        return null;
    }

    public Object visitTernaryTerm(TernaryTerm term) {
        walk(term.getCondition());
        walk(term.getThenTerm());
        walk(term.getElseTerm());
        return null;
    }

    public Object visitSwitchTerm(SwitchTerm term) {
        walk(term.getSelector());
        List<Term> keys = term.getCaseKeys();
        List<Term> values = term.getCaseValues();
        int n = Math.max(keys == null ? 0 : keys.size(), values == null ? 0 : values.size());
        for (int i = 0; i < n; i++) {
            walk(keys != null && i < keys.size() ? keys.get(i) : null);
            walk(values != null && i < values.size() ? values.get(i) : null);
        }
        walk(term.getDefaultTerm());
        return null;
    }

    public Object visitLessTerm(LessTerm term) {
        walk(term.getLeft());
        walk(term.getRight());
        return null;
    }

    public Object visitLessEqTerm(LessEqTerm term) {
        walk(term.getLeft());
        walk(term.getRight());
        return null;
    }

    public Object visitGreaterTerm(GreaterTerm term) {
        walk(term.getLeft());
        walk(term.getRight());
        return null;
    }

    public Object visitGreaterEqTerm(GreaterEqTerm term) {
        walk(term.getLeft());
        walk(term.getRight());
        return null;
    }

    public Object visitInvocation(Invocation term) {
        walk(term.getTarget());
        walkAll(term.getArguments());
        return null;
    }

    public Object visitLambda(Lambda term) {
        walk(term.getBody());
        return null;
    }

    public Object visitMethodLambda(MethodLambda term) {
        walk(term.getBody());
        return null;
    }

    public Object visitBooleanLiteral(BooleanLiteral term) {
        return null;
    }

    public Object visitCharacterLiteral(CharacterLiteral term) {
        return null;
    }

    public Object visitStringLiteral(StringLiteral term) {
        return null;
    }

    public Object visitIntegerLiteral(IntegerLiteral term) {
        return null;
    }

    public Object visitLongLiteral(LongLiteral term) {
        return null;
    }

    public Object visitFloatLiteral(FloatLiteral term) {
        return null;
    }

    public Object visitDoubleLiteral(DoubleLiteral term) {
        return null;
    }

    public Object visitCollectionLiteral(CollectionLiteral term) {
        walkAll(term.getElements());
        return null;
    }

    public Object visitThisReference(ThisReference term) {
        return null;
    }

    public Object visitParamReference(ParamReference term) {
        return null;
    }

    public Object visitPropertyReference(PropertyReference term) {
        walk(term.getBaseTerm());
        return null;
    }

    public Object visitCollectionBasedPropertyReference(CollectionBasedPropertyReference term) {
        walk(term.getBaseTerm());
        return null;
    }

    public Object visitFunctionReference(FunctionReference term) {
        return null;
    }

    public Object visitMethodReference(MethodReference term) {
        walk(term.getBaseTerm());
        return null;
    }

    public Object visitSourceReference(SourceReference term) {
        walk(term.getBaseTerm());
        return null;
    }

    public Object visitSourceTypeReference(SourceTypeReference term) {
        return null;
    }

    public Object visitCoercion(Coercion term) {
        return term.getTerm() == null ? null : term.getTerm().accept(this);
    }

    public Object visitIndexLookup(IndexLookup term) {
        walk(term.getBaseTerm());
        walk(term.getIndex());
        return null;
    }

    public Object visitIsMissingTerm(IsMissingTerm term) {
        walk(term.getTerm());
        return null;
    }
}
