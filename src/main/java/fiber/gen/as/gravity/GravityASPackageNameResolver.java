/*
 * Derives the ActionScript package names used for generated interfaces, entities, implicit
 * services, services, forms and offline adapters. Each resolver first reads an explicit item from
 * the ActionScriptGeneration annotation. When that item is absent, it builds a default by
 * appending a fixed suffix to a base package, which is the annotated Package value or, failing
 * that, the model name. For a model named shop with no annotations, types resolve to shop.api for
 * interfaces, shop.domain for entities and shop.service for implicit services. The public
 * overrides delegate to the private resolvers, so each rule lives in one place.
 */
package fiber.gen.as.gravity;

import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.util.AnnotationsUtil;
import fiber.gen.as.ASPackageNameResolver;
import fiber.gen.util.GenerationUtils;

public class GravityASPackageNameResolver extends ASPackageNameResolver
{
    /**
     * Suffixes appended to the base package when no explicit package item applies; they carry the
     * leading dot, so the base is concatenated directly.
     */
    private static final String PACKAGE_API_SUFFIX = ".api";
    private static final String PACKAGE_DOMAIN_SUFFIX = ".domain";
    private static final String PACKAGE_SERVICE_SUFFIX = ".service";
    
    
    @Override
    public String getInterfacePackage(Model model, StructuredType sType) {
        return resolveInterfacePackage(model, sType);
    }

    @Override
    public String getPackage(Model model, StructuredType sType) {
        return resolvePackage(model, sType);
    }

    /**
     * Implicit service interfaces share the type interface package, so both resolve to the same
     * name, e.g. shop.api.
     */
    @Override
    public String getImplicitServiceInterfacePackage(Model model, StructuredType sType) {
        return resolveInterfacePackage(model, sType);
    }

    @Override
    public String getImplicitServicePackage(Model model, StructuredType sType) {
        return resolveImplicitServicePackage(model, sType);
    }
    
    @Override
    public String getMDDPackage(Model model, StructuredType type) {
        // The MDFPackage item is read directly from the type, not through AnnotationsUtil with the
        // model as the other lookups are.
        String mdfPackage = type.getAnnotationItem("ActionScriptGeneration", "MDFPackage");
        
        if (mdfPackage == null) {
            // The fallback calls the base class getPackage rather than this class's override, then
            // appends .forms.
            mdfPackage = super.getPackage(model, type) + ".forms";
        }
        
        return mdfPackage;
    }
    
    @Override
    public String getOfflineAdapterPackage(Model model, StructuredType type) {
        String adapterPackage = type.getAnnotationItem("ActionScriptGeneration", "OfflineAdapterPackage");
        
        if (adapterPackage == null) {
            // Same pattern as the forms package: base class package plus .offline when no
            // OfflineAdapterPackage item exists.
            adapterPackage = super.getPackage(model, type) + ".offline";
        }
        
        return adapterPackage;
    }
    
    @Override
    public String getInterfacePackage(Model model, Service service) {
        // Service interfaces take their base package from GenerationUtils instead of the Package
        // item used for structured types, then get the .api suffix.
        String _interfacePackage = AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, service, "ActionScriptGeneration", "InterfacePackage");
        if (_interfacePackage == null) {
            String _package = GenerationUtils.getPackageFromServiceOrModel(model, service);
            if (_package == null) {
                _package = model.getName();
            }
            _interfacePackage = _package + PACKAGE_API_SUFFIX;
        }

        return _interfacePackage;
    }

    @Override
    public String getPackage(Model model, Service service) {
        return resolvePackage(model, service);
    }
    
    /**
     * An explicit InterfacePackage is returned as given with no suffix; only the computed default
     * gets .api.
     */
    private String resolveInterfacePackage(Model model, StructuredType sType) {
        String _interfacePackage = AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, sType, "ActionScriptGeneration", "InterfacePackage");
        if (_interfacePackage == null) {
            String _package = AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, sType, "ActionScriptGeneration", "Package");
            if (_package == null) {
                _package = model.getName();
            }
            _interfacePackage = _package + PACKAGE_API_SUFFIX;
        }

        return _interfacePackage;
    }
    
    
    /**
     * Entity package: EntityPackage if annotated, else Package plus .domain, else the model name
     * plus .domain, e.g. shop.domain.
     */
    private String resolvePackage(Model model, StructuredType sType) {
        String _entityPackage = AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, sType, "ActionScriptGeneration", "EntityPackage");
        if (_entityPackage == null) {
            String _package = AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, sType, "ActionScriptGeneration", "Package");
            if (_package == null) {
                _package = model.getName();
            }
            _entityPackage = _package + PACKAGE_DOMAIN_SUFFIX;
        }

        return _entityPackage;
    }
    
    /**
     * Mirrors the entity rule with ImplicitServicePackage and the .service suffix.
     */
    private String resolveImplicitServicePackage(Model model, StructuredType sType) {
        String _implicitServicePackage = AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, sType, "ActionScriptGeneration", "ImplicitServicePackage");
        if (_implicitServicePackage == null) {
            String _package = AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, sType, "ActionScriptGeneration", "Package");
            if (_package == null) {
                _package = model.getName();
            }
            _implicitServicePackage = _package + PACKAGE_SERVICE_SUFFIX;
        }

        return _implicitServicePackage;
    }
    
    /**
     * The service package reported by GenerationUtils wins; otherwise the general package, or the
     * model name, gets .service appended.
     */
    private String resolvePackage(Model model, Service service) {
        String _servicePackage = GenerationUtils.getServicePackageFromServiceOrModel(model, service);
        if (_servicePackage == null) {
            String _package = GenerationUtils.getPackageFromServiceOrModel(model, service);
            if (_package == null) {
                _package = model.getName();
            }
            _servicePackage = _package + PACKAGE_SERVICE_SUFFIX;
        }

        return _servicePackage;
    }
}
