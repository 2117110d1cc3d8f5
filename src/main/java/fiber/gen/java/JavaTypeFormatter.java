package fiber.gen.java;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.MethodType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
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
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Type visitor that gives the Java source name of a type as a String. Every class name, java.lang
 * ones included, goes through the import manager, which decides whether it is written qualified.
 * Primitive types are written unboxed unless boxing is switched on; collections are java.util.List
 * (with the boxed element type as parameter when generics are on); entities and views get their
 * package from the JavaGeneration package map of the model.
 */
public class JavaTypeFormatter implements TypeVisitor {

    protected ImportManager importManager;

    protected Model model;

    protected BuildContext buildContext;

    protected boolean useBoxed;

    protected boolean signatureIsVariableLength;

    protected boolean useGenerics;

    /** Java package map of the model, built on first use. */
    private Map<String, String> packageMap;

    public JavaTypeFormatter(ImportManager importManager, Model model, BuildContext buildContext) {
        this.importManager = importManager;
        this.model = model;
        this.buildContext = buildContext;
    }

    /** When on, primitive types are written as their wrapper classes, e.g. java.lang.Integer. */
    public void setUseBoxed(boolean useBoxed) {
        this.useBoxed = useBoxed;
    }

    /** When on, a collection as last parameter of a signature is written "int... name". */
    public void setSignatureIsVariableLength(boolean signatureIsVariableLength) {
        this.signatureIsVariableLength = signatureIsVariableLength;
    }

    public void setUseGenerics(boolean useGenerics) {
        this.useGenerics = useGenerics;
    }

    private Object primitive(String name, String boxedClass) {
        return useBoxed ? importManager.addImport(boxedClass, false) : name;
    }

    private String formatBoxed(Type type) {
        boolean wasBoxed = useBoxed;
        useBoxed = true;
        String result = (String) type.accept(this);
        useBoxed = wasBoxed;
        return result;
    }

    public Object visitStringType(StringTypeImpl type) {
        return importManager.addImport("java.lang.String", false);
    }

    public Object visitBooleanType(BooleanTypeImpl type) {
        return primitive("boolean", "java.lang.Boolean");
    }

    public Object visitCharType(CharTypeImpl type) {
        return primitive("char", "java.lang.Character");
    }

    public Object visitIntegerType(IntegerTypeImpl type) {
        return primitive("int", "java.lang.Integer");
    }

    public Object visitLongType(LongTypeImpl type) {
        return primitive("long", "java.lang.Long");
    }

    public Object visitFloatType(FloatTypeImpl type) {
        return primitive("float", "java.lang.Float");
    }

    public Object visitDoubleType(DoubleTypeImpl type) {
        return primitive("double", "java.lang.Double");
    }

    public Object visitDateType(DateTypeImpl type) {
        return importManager.addImport("java.util.Date", false);
    }

    public Object visitBlobType(BlobTypeImpl type) {
        return "byte[]";
    }

    public Object visitOpaqueType(OpaqueTypeImpl type) {
        return importManager.addImport("java.lang.Object", false);
    }

    public Object visitVoidType(VoidTypeImpl type) {
        return "void";
    }

    public Object visitCollectionType(CollectionType type) {
        String list = importManager.addImport("java.util.List", false);
        if (useGenerics) {
            return list + "<" + formatBoxed(type.getElementType()) + ">";
        }
        return list;
    }

    public Object visitEntity(Entity entity) {
        return formatStructuredType(entity);
    }

    public Object visitView(View view) {
        return formatStructuredType(view);
    }

    /**
     * Gives the parameter list only, e.g. "(String a, int b)".
     */
    public Object visitFunctionType(FunctionType type) {
        int arity = type.getParameterTypes().size();
        List<String> params = new ArrayList<String>(arity);
        for (int i = 0; i < arity; i++) {
            Type paramType = type.getParameterType(i);
            String name = type.getParameterName(i);
            if (signatureIsVariableLength && i == arity - 1 && paramType.isCollectionType()) {
                params.add(((CollectionType) paramType).getElementType().accept(this) + "... " + name);
            } else {
                params.add(paramType.accept(this) + " " + name);
            }
        }
        return "(" + StringUtils.join(params.iterator(), ", ") + ")";
    }

    public Object visitMethodType(MethodType type) {
        return visitFunctionType(type);
    }

    private String formatStructuredType(StructuredType type) {
        if (model == null) {
            return importManager.addImport(type.getName(), false);
        }
        if (packageMap == null) {
            packageMap = GenerationUtils.buildPackageMap(model, GenerationUtils.ANNOT_GROUP_JAVA_GEN);
        }
        return importManager.addImport(GenerationUtils.getQualifiedName(type.getName(), packageMap, model), false);
    }
}
