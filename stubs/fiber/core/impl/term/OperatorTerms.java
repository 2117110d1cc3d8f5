// Stand-in for the absent fiber.core model library: the operator terms (arithmetic, equality, order, logic, conditional, coercion).
package fiber.core.impl.term;

import fiber.core.api.Location;
import fiber.core.api.term.BinaryTerm;
import fiber.core.api.term.Coercion;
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
import fiber.core.api.term.logic.AndTerm;
import fiber.core.api.term.logic.NotTerm;
import fiber.core.api.term.logic.OrTerm;
import fiber.core.api.term.logic.TernaryTerm;
import fiber.core.api.term.order.GreaterEqTerm;
import fiber.core.api.term.order.GreaterTerm;
import fiber.core.api.term.order.LessEqTerm;
import fiber.core.api.term.order.LessTerm;
import fiber.core.api.type.Type;

// toString writes each operator term fully parenthesised, e.g. "(a + (b * c))".
public final class OperatorTerms {
    private OperatorTerms() {
    }

    // The binary term for an operator as written in an expression ("+", "==", "&&", ...), or null for an unknown operator.
    public static BinaryTermImpl newBinaryTerm(String operator, Location location, Term left, Term right, Type type) {
        if ("+".equals(operator)) return new Plus(location, left, right, type);
        if ("-".equals(operator)) return new Minus(location, left, right, type);
        if ("*".equals(operator)) return new Mul(location, left, right, type);
        if ("/".equals(operator)) return new Div(location, left, right, type);
        if ("%".equals(operator)) return new Mod(location, left, right, type);
        if ("==".equals(operator)) return new Eq(location, left, right, type);
        if ("!=".equals(operator)) return new NotEq(location, left, right, type);
        if ("<".equals(operator)) return new Less(location, left, right, type);
        if ("<=".equals(operator)) return new LessEq(location, left, right, type);
        if (">".equals(operator)) return new Greater(location, left, right, type);
        if (">=".equals(operator)) return new GreaterEq(location, left, right, type);
        if ("&&".equals(operator)) return new And(location, left, right, type);
        if ("||".equals(operator)) return new Or(location, left, right, type);
        return null;
    }

    public abstract static class BinaryTermImpl extends TermImpl implements BinaryTerm {
        private final String operator;
        private final Term left;
        private final Term right;

        BinaryTermImpl(String operator, Location location, Term left, Term right, Type type) {
            super(location, type);
            this.operator = operator;
            this.left = left;
            this.right = right;
        }

        public Term getLeft() {
            return left;
        }

        public Term getRight() {
            return right;
        }

        // The operator as written: "+", "==", "&&", ...
        public String getOperator() {
            return operator;
        }

        @Override
        public String toString() {
            return "(" + left + " " + operator + " " + right + ")";
        }
    }

    public static class Plus extends BinaryTermImpl implements PlusTerm {
        public Plus(Location location, Term left, Term right, Type type) {
            super("+", location, left, right, type);
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitPlusTerm(this);
        }
    }

    public static class Minus extends BinaryTermImpl implements MinusTerm {
        public Minus(Location location, Term left, Term right, Type type) {
            super("-", location, left, right, type);
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitMinusTerm(this);
        }
    }

    public static class Mul extends BinaryTermImpl implements MulTerm {
        public Mul(Location location, Term left, Term right, Type type) {
            super("*", location, left, right, type);
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitMulTerm(this);
        }
    }

    public static class Div extends BinaryTermImpl implements DivTerm {
        public Div(Location location, Term left, Term right, Type type) {
            super("/", location, left, right, type);
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitDivTerm(this);
        }
    }

    public static class Mod extends BinaryTermImpl implements ModTerm {
        public Mod(Location location, Term left, Term right, Type type) {
            super("%", location, left, right, type);
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitModTerm(this);
        }
    }

    public static class Eq extends BinaryTermImpl implements EqTerm {
        public Eq(Location location, Term left, Term right, Type type) {
            super("==", location, left, right, type);
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitEqTerm(this);
        }
    }

    public static class NotEq extends BinaryTermImpl implements NotEqTerm {
        public NotEq(Location location, Term left, Term right, Type type) {
            super("!=", location, left, right, type);
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitNotEqTerm(this);
        }
    }

    public static class Less extends BinaryTermImpl implements LessTerm {
        public Less(Location location, Term left, Term right, Type type) {
            super("<", location, left, right, type);
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitLessTerm(this);
        }
    }

    public static class LessEq extends BinaryTermImpl implements LessEqTerm {
        public LessEq(Location location, Term left, Term right, Type type) {
            super("<=", location, left, right, type);
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitLessEqTerm(this);
        }
    }

    public static class Greater extends BinaryTermImpl implements GreaterTerm {
        public Greater(Location location, Term left, Term right, Type type) {
            super(">", location, left, right, type);
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitGreaterTerm(this);
        }
    }

    public static class GreaterEq extends BinaryTermImpl implements GreaterEqTerm {
        public GreaterEq(Location location, Term left, Term right, Type type) {
            super(">=", location, left, right, type);
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitGreaterEqTerm(this);
        }
    }

    public static class And extends BinaryTermImpl implements AndTerm {
        public And(Location location, Term left, Term right, Type type) {
            super("&&", location, left, right, type);
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitAndTerm(this);
        }
    }

    public static class Or extends BinaryTermImpl implements OrTerm {
        public Or(Location location, Term left, Term right, Type type) {
            super("||", location, left, right, type);
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitOrTerm(this);
        }
    }

    public static class Not extends TermImpl implements NotTerm {
        private final Term term;

        public Not(Location location, Term term, Type type) {
            super(location, type);
            this.term = term;
        }

        public Term getTerm() {
            return term;
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitNotTerm(this);
        }

        @Override
        public String toString() {
            return "!" + term;
        }
    }

    public static class UnaryMinus extends TermImpl implements UnaryMinusTerm {
        private final Term term;

        public UnaryMinus(Location location, Term term, Type type) {
            super(location, type);
            this.term = term;
        }

        public Term getTerm() {
            return term;
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitUnaryMinusTerm(this);
        }

        @Override
        public String toString() {
            return "-" + term;
        }
    }

    public static class Ternary extends TermImpl implements TernaryTerm {
        private final Term condition;
        private final Term thenTerm;
        private final Term elseTerm;

        public Ternary(Location location, Term condition, Term thenTerm, Term elseTerm, Type type) {
            super(location, type);
            this.condition = condition;
            this.thenTerm = thenTerm;
            this.elseTerm = elseTerm;
        }

        public Term getCondition() {
            return condition;
        }

        public Term getThenTerm() {
            return thenTerm;
        }

        public Term getElseTerm() {
            return elseTerm;
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitTernaryTerm(this);
        }

        @Override
        public String toString() {
            return "(" + condition + " ? " + thenTerm + " : " + elseTerm + ")";
        }
    }

    // A term converted to the type getType(); the inner term keeps its own type.
    public static class CoercionImpl extends TermImpl implements Coercion {
        private final Term term;

        public CoercionImpl(Term term, Type type) {
            super(term.getLocation(), type);
            this.term = term;
        }

        public Term getTerm() {
            return term;
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitCoercion(this);
        }

        @Override
        public String toString() {
            return term.toString();
        }
    }
}
