// Stand-in for the absent fiber.core model library: a service function; its signature is linked from the parameter and return type texts.
package fiber.core.impl.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.service.Function;
import fiber.core.api.service.Parameter;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.Type;
import fiber.core.impl.DeclarationImpl;
import fiber.core.impl.type.FunctionTypeImpl;
import fiber.core.impl.type.TypeExpressions;

public class FunctionImpl extends DeclarationImpl implements Function {
    private final List<ParameterImpl> parameters = new ArrayList<ParameterImpl>();
    private String returnTypeExpression = "void";
    private FunctionTypeImpl signature;

    public FunctionImpl(Location location, String name) {
        super(location, name);
    }

    // A function from texts: parameters "a : T, b : U[]" (may be empty), return type "R" ("void"
    // when null). The types are linked later, by Service.buildStructure.
    public static FunctionImpl newPrototype(Location location, String name, String parameterList,
            String returnType) {
        FunctionImpl function = new FunctionImpl(location, name);
        if (parameterList != null) {
            for (String piece : parameterList.split(",")) {
                if (piece.trim().length() == 0) {
                    continue;
                }
                int colon = piece.indexOf(':');
                if (colon < 0) {
                    throw new IllegalArgumentException("Parameter \"" + piece.trim() + "\" is not written name : type");
                }
                function.addParameter(new ParameterImpl(location, piece.substring(0, colon).trim(),
                        piece.substring(colon + 1).trim()));
            }
        }
        function.setReturnTypeExpression(returnType);
        return function;
    }

    public List<Parameter> getParameters() {
        return Collections.<Parameter>unmodifiableList(parameters);
    }

    public void addParameter(ParameterImpl parameter) {
        parameters.add(parameter);
        signature = null;
    }

    public String getReturnTypeExpression() {
        return returnTypeExpression;
    }

    public void setReturnTypeExpression(String returnTypeExpression) {
        this.returnTypeExpression = returnTypeExpression == null ? "void" : returnTypeExpression;
        signature = null;
    }

    // Null until resolveSignature succeeded.
    public FunctionType getSignature() {
        return signature;
    }

    // Links the parameter and return type texts against the model, reporting unknown types.
    public boolean resolveSignature(Model model, BuildContext context) {
        List<String> names = new ArrayList<String>();
        List<Type> types = new ArrayList<Type>();
        boolean ok = true;
        for (ParameterImpl p : parameters) {
            if (p.getType() == null) {
                p.setType(TypeExpressions.resolve(model, p.getTypeExpression(), p.getLocation(), context));
            }
            ok &= p.getType() != null;
            names.add(p.getName());
            types.add(p.getType());
        }
        Type returnType = TypeExpressions.resolve(model, returnTypeExpression, getLocation(), context);
        if (ok && returnType != null) {
            signature = newSignature(names, types, returnType);
        }
        return signature != null;
    }

    protected FunctionTypeImpl newSignature(List<String> names, List<Type> types, Type returnType) {
        return new FunctionTypeImpl(names, types, returnType);
    }
}
