package fiber.gen.as;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.MethodType;
import fiber.core.api.type.TypeVisitor;
import fiber.core.api.view.View;
import fiber.core.impl.type.base.BlobTypeImpl;
import fiber.core.impl.type.base.BooleanTypeImpl;
import fiber.core.impl.type.base.CharTypeImpl;
import fiber.core.impl.type.base.DateTypeImpl;
import fiber.core.impl.type.base.DoubleTypeImpl;
import fiber.core.impl.type.base.FloatTypeImpl;
import fiber.core.impl.type.base.IntegerTypeImpl;
import fiber.core.impl.type.base.LongTypeImpl;
import fiber.core.impl.type.base.OpaqueTypeImpl;
import fiber.core.impl.type.base.StringTypeImpl;
import fiber.core.impl.type.base.VoidTypeImpl;
import fiber.core.util.StringUtils;
import fiber.gen.api.ImportManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Type visitor that gives the ActionScript name of a type as a String. Class names it needs are
 * reported to the import manager, e.g. a collection gives "ArrayCollection" and imports
 * mx.collections.ArrayCollection.
 */
public class ASTypeFormatter implements TypeVisitor {

    private static final String ARRAY_COLLECTION = "mx.collections.ArrayCollection";

    private static final String BYTE_ARRAY = "flash.utils.ByteArray";

    protected ImportManager importManager;

    protected Model model;

    protected BuildContext buildContext;

    public ASTypeFormatter(ImportManager importManager, Model model, BuildContext buildContext) {
        this.importManager = importManager;
        this.model = model;
        this.buildContext = buildContext;
    }

    public Object visitStringType(StringTypeImpl type) {
        return "String";
    }

    public Object visitBooleanType(BooleanTypeImpl type) {
        return "Boolean";
    }

    /** ActionScript has no character type, so a char is a one-character String. */
    public Object visitCharType(CharTypeImpl type) {
        return "String";
    }

    public Object visitIntegerType(IntegerTypeImpl type) {
        return "int";
    }

    /** An ActionScript int has 32 bits only, so a long is a Number. */
    public Object visitLongType(LongTypeImpl type) {
        return "Number";
    }

    public Object visitFloatType(FloatTypeImpl type) {
        return "Number";
    }

    public Object visitDoubleType(DoubleTypeImpl type) {
        return "Number";
    }

    public Object visitDateType(DateTypeImpl type) {
        return "Date";
    }

    public Object visitBlobType(BlobTypeImpl type) {
        return importManager.addImport(BYTE_ARRAY, false);
    }

    public Object visitOpaqueType(OpaqueTypeImpl type) {
        return "Object";
    }

    public Object visitVoidType(VoidTypeImpl type) {
        return "void";
    }

    /** Every collection, whatever its element type, is an ArrayCollection. */
    public Object visitCollectionType(CollectionType type) {
        return importManager.addImport(ARRAY_COLLECTION, false);
    }

    /** The import manager decides whether the name comes back qualified. */
    public Object visitEntity(Entity entity) {
        return importManager.addImport(entity.getExpression());
    }

    public Object visitView(View view) {
        return importManager.addImport(view.getExpression());
    }

    /**
     * Gives the parameter list only, e.g. "(a:String, b:int)"; "()" without parameters.
     */
    public Object visitFunctionType(FunctionType type) {
        List<String> params = new ArrayList<String>();
        for (int i = 0; i < type.getParameterTypes().size(); i++) {
            params.add(type.getParameterName(i) + ":" + type.getParameterType(i).accept(this));
        }
        return "(" + StringUtils.join(params.iterator(), ", ") + ")";
    }

    public Object visitMethodType(MethodType type) {
        return visitFunctionType(type);
    }
}
