// Stand-in for the absent fiber.core model library: a call target(arguments).
package fiber.core.impl.term;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fiber.core.api.Location;
import fiber.core.api.term.Term;
import fiber.core.api.term.TermVisitor;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.type.Type;

public class InvocationImpl extends TermImpl implements Invocation {
    private final Term target;
    private final List<Term> arguments;

    public InvocationImpl(Location location, Term target, List<? extends Term> arguments, Type type) {
        super(location, type);
        this.target = target;
        this.arguments = Collections.unmodifiableList(new ArrayList<Term>(arguments));
    }

    public Term getTarget() {
        return target;
    }

    public List<Term> getArguments() {
        return arguments;
    }

    public Object accept(TermVisitor visitor) {
        return visitor.visitInvocation(this);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(target)).append('(');
        for (int i = 0; i < arguments.size(); i++) {
            text.append(i == 0 ? "" : ", ").append(arguments.get(i));
        }
        return text.append(')').toString();
    }
}
