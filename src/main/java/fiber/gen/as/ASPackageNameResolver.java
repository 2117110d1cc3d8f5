/*
 * Resolves ActionScript package names for types and services from "ActionScriptGeneration"
 * annotation items, looked up through AnnotationsUtil on the definition or the model. The base
 * package falls back to the model's name. Interface and implicit-service packages for types fall
 * back to getPackage, and form and offline-adapter packages append a fixed suffix to it. Example:
 * for a model named "shop" with no Package annotation, getMDDPackage returns "shop.forms".
 */
package fiber.gen.as;

import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.util.AnnotationsUtil;

public class ASPackageNameResolver implements ActionScriptPackageNameResolver {

    /**
     * Suffixes appended to the base package when no MDFPackage or OfflineAdapterPackage annotation
     * is given.
     */
    protected static final String PACKAGE_MDDFORM_SUFFIX = ".forms";
    protected static final String PACKAGE_OFFLINE_SUFFIX = ".offline";

    public String getInterfacePackage(Model model, StructuredType sType) {
        String _interfacePackage = AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, sType,
                "ActionScriptGeneration", "InterfacePackage");
        if (_interfacePackage == null) {
            return getPackage(model, sType);
        }
        return _interfacePackage;
    }

    public String getPackage(Model model, StructuredType sType) {
        String _package = AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, sType,
                "ActionScriptGeneration", "Package");
        if (_package == null) {
            _package = model.getName();
        }
        return _package;
    }

    /**
     * Reads the same ImplicitServicePackage item with the same fallback as
     * getImplicitServicePackage, so the two return the same value.
     */
    public String getImplicitServiceInterfacePackage(Model model, StructuredType sType) {
        String _implicitServicePackage = AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, sType,
                "ActionScriptGeneration", "ImplicitServicePackage");
        if (_implicitServicePackage == null) {
            return getPackage(model, sType);
        }
        return _implicitServicePackage;
    }

    public String getImplicitServicePackage(Model model, StructuredType sType) {
        String _package = AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, sType,
                "ActionScriptGeneration", "ImplicitServicePackage");
        if (_package == null) {
            return getPackage(model, sType);
        }
        return _package;
    }

    public String getMDDPackage(Model model, StructuredType type) {
        String mdfPackage = AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, type,
                "ActionScriptGeneration", "MDFPackage");
        if (mdfPackage == null) {
            mdfPackage = getPackage(model, type) + PACKAGE_MDDFORM_SUFFIX;
        }
        return mdfPackage;
    }

    public String getOfflineAdapterPackage(Model model, StructuredType type) {
        // Read straight from the type rather than through AnnotationsUtil, unlike the other
        // lookups here. Without it, a type in package "shop" gets "shop.offline".
        String adapterPackage = type.getAnnotationItem("ActionScriptGeneration", "OfflineAdapterPackage");
        if (adapterPackage == null) {
            adapterPackage = getPackage(model, type) + PACKAGE_OFFLINE_SUFFIX;
        }
        return adapterPackage;
    }

    /**
     * Falls back to the model name, not to getPackage for the service. A service with only a
     * Package annotation therefore gets the model name as its interface package.
     */
    public String getInterfacePackage(Model model, Service service) {
        String _package = AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, service,
                "ActionScriptGeneration", "InterfacePackage");
        if (_package == null) {
            _package = model.getName();
        }
        return _package;
    }

    public String getPackage(Model model, Service service) {
        String _package = AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, service,
                "ActionScriptGeneration", "Package");
        if (_package == null) {
            _package = model.getName();
        }
        return _package;
    }
}
