// Stand-in for the absent fiber.core model library: common part of filters: owner, parameters and the signature built from them.
package fiber.core.impl.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fiber.core.api.Location;
import fiber.core.api.entity.Filter;
import fiber.core.api.service.Parameter;
import fiber.core.api.type.MethodType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.api.type.Type;
import fiber.core.impl.DeclarationImpl;
import fiber.core.impl.service.ParameterImpl;
import fiber.core.impl.type.CollectionTypeImpl;
import fiber.core.impl.type.MethodTypeImpl;

public abstract class FilterImpl extends DeclarationImpl implements Filter, StructuredTypeChild {
    private final List<ParameterImpl> parameters = new ArrayList<ParameterImpl>();
    private StructuredType owner;
    private boolean implicit;
    private MethodType signature;

    protected FilterImpl(Location location, String name) {
        super(location, name);
    }

    public StructuredType getOwner() {
        return owner;
    }

    public void setOwner(StructuredType owner) {
        this.owner = owner;
        this.signature = null;
    }

    public boolean isImplicit() {
        return implicit;
    }

    public void setImplicit(boolean implicit) {
        this.implicit = implicit;
    }

    public List<Parameter> getParameters() {
        return Collections.<Parameter>unmodifiableList(parameters);
    }

    public void addParameter(ParameterImpl parameter) {
        parameters.add(parameter);
        signature = null;
    }

    // Parameters in order, returning a collection of the owner ("Customer[]"); null until the
    // filter has an owner and every parameter type is linked.
    public MethodType getSignature() {
        if (signature == null && owner != null) {
            List<String> names = new ArrayList<String>();
            List<Type> types = new ArrayList<Type>();
            for (ParameterImpl p : parameters) {
                if (p.getType() == null) {
                    return null;
                }
                names.add(p.getName());
                types.add(p.getType());
            }
            signature = new MethodTypeImpl(names, types, new CollectionTypeImpl(owner));
        }
        return signature;
    }
}
