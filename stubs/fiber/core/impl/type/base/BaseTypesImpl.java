// Stand-in for the absent fiber.core model library: the set of built-in types, also looked up by model-file name.
package fiber.core.impl.type.base;

import java.util.LinkedHashMap;
import java.util.Map;

import fiber.core.api.type.Type;
import fiber.core.api.type.base.BaseTypes;

public final class BaseTypesImpl implements BaseTypes {
    private static final BaseTypesImpl INSTANCE = new BaseTypesImpl();

    private final Map<String, BaseTypeImpl> byName = new LinkedHashMap<String, BaseTypeImpl>();

    private BaseTypesImpl() {
        BaseTypeImpl[] all = { StringTypeImpl.getInstance(), BooleanTypeImpl.getInstance(),
                CharTypeImpl.getInstance(), IntegerTypeImpl.getInstance(), LongTypeImpl.getInstance(),
                FloatTypeImpl.getInstance(), DoubleTypeImpl.getInstance(), DateTypeImpl.getInstance(),
                BlobTypeImpl.getInstance(), OpaqueTypeImpl.getInstance(), VoidTypeImpl.getInstance() };
        for (BaseTypeImpl t : all) {
            byName.put(t.getExpression(), t);
        }
    }

    public static BaseTypesImpl getInstance() {
        return INSTANCE;
    }

    public Type getBooleanType() {
        return BooleanTypeImpl.getInstance();
    }

    public Type getCharType() {
        return CharTypeImpl.getInstance();
    }

    public Type getStringType() {
        return StringTypeImpl.getInstance();
    }

    // The base type written as name in a model file ("string", "integer", ..., "opaque", "void"), or null.
    public Type getBaseType(String name) {
        return byName.get(name);
    }
}
