// Stand-in for the absent fiber.core model library: double-dispatch visitor over every type kind.
package fiber.core.api.type;

import fiber.core.api.entity.Entity;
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

public interface TypeVisitor {
    Object visitStringType(StringTypeImpl type);

    Object visitBooleanType(BooleanTypeImpl type);

    Object visitCharType(CharTypeImpl type);

    Object visitIntegerType(IntegerTypeImpl type);

    Object visitLongType(LongTypeImpl type);

    Object visitFloatType(FloatTypeImpl type);

    Object visitDoubleType(DoubleTypeImpl type);

    Object visitDateType(DateTypeImpl type);

    Object visitBlobType(BlobTypeImpl type);

    Object visitOpaqueType(OpaqueTypeImpl type);

    Object visitVoidType(VoidTypeImpl type);

    Object visitCollectionType(CollectionType type);

    Object visitEntity(Entity entity);

    Object visitView(View view);

    Object visitFunctionType(FunctionType type);

    Object visitMethodType(MethodType type);
}
