// Stand-in for the absent fiber.core model library: the literal terms.
package fiber.core.impl.term;

import fiber.core.api.Location;
import fiber.core.api.term.TermVisitor;
import fiber.core.api.term.literal.BooleanLiteral;
import fiber.core.api.term.literal.CharacterLiteral;
import fiber.core.api.term.literal.DoubleLiteral;
import fiber.core.api.term.literal.FloatLiteral;
import fiber.core.api.term.literal.IntegerLiteral;
import fiber.core.api.term.literal.LongLiteral;
import fiber.core.api.term.literal.StringLiteral;
import fiber.core.impl.type.base.BooleanTypeImpl;
import fiber.core.impl.type.base.CharTypeImpl;
import fiber.core.impl.type.base.DoubleTypeImpl;
import fiber.core.impl.type.base.FloatTypeImpl;
import fiber.core.impl.type.base.IntegerTypeImpl;
import fiber.core.impl.type.base.LongTypeImpl;
import fiber.core.impl.type.base.StringTypeImpl;

// Each literal is typed by its base type; toString gives the value as written in an expression.
public final class LiteralTerms {
    private LiteralTerms() {
    }

    public static class BooleanLiteralImpl extends TermImpl implements BooleanLiteral {
        private final boolean value;

        public BooleanLiteralImpl(Location location, boolean value) {
            super(location, BooleanTypeImpl.getInstance());
            this.value = value;
        }

        public boolean getValue() {
            return value;
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitBooleanLiteral(this);
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public static class CharacterLiteralImpl extends TermImpl implements CharacterLiteral {
        private final char value;

        public CharacterLiteralImpl(Location location, char value) {
            super(location, CharTypeImpl.getInstance());
            this.value = value;
        }

        public char getValue() {
            return value;
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitCharacterLiteral(this);
        }

        @Override
        public String toString() {
            return "'" + value + "'";
        }
    }

    public static class StringLiteralImpl extends TermImpl implements StringLiteral {
        private final String value;

        public StringLiteralImpl(Location location, String value) {
            super(location, StringTypeImpl.getInstance());
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitStringLiteral(this);
        }

        @Override
        public String toString() {
            return "\"" + value + "\"";
        }
    }

    public static class IntegerLiteralImpl extends TermImpl implements IntegerLiteral {
        private final int value;

        public IntegerLiteralImpl(Location location, int value) {
            super(location, IntegerTypeImpl.getInstance());
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitIntegerLiteral(this);
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public static class LongLiteralImpl extends TermImpl implements LongLiteral {
        private final long value;

        public LongLiteralImpl(Location location, long value) {
            super(location, LongTypeImpl.getInstance());
            this.value = value;
        }

        public long getValue() {
            return value;
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitLongLiteral(this);
        }

        @Override
        public String toString() {
            return value + "L";
        }
    }

    public static class FloatLiteralImpl extends TermImpl implements FloatLiteral {
        private final float value;

        public FloatLiteralImpl(Location location, float value) {
            super(location, FloatTypeImpl.getInstance());
            this.value = value;
        }

        public float getValue() {
            return value;
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitFloatLiteral(this);
        }

        @Override
        public String toString() {
            return value + "f";
        }
    }

    public static class DoubleLiteralImpl extends TermImpl implements DoubleLiteral {
        private final double value;

        public DoubleLiteralImpl(Location location, double value) {
            super(location, DoubleTypeImpl.getInstance());
            this.value = value;
        }

        public double getValue() {
            return value;
        }

        public Object accept(TermVisitor visitor) {
            return visitor.visitDoubleLiteral(this);
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }
}
