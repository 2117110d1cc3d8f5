package fiber.gen.as;

import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;

/**
 * Provides package names for generated classes.
 */
public interface ActionScriptPackageNameResolver
{
    /**
     * Returns the package name for interfaces of a data type.
     * 
     * @param type the structured type to resolve
     * @return the default
     */
    String getInterfacePackage(Model model, StructuredType type);
    
    
    /**
     * Returns the package name for communication data types and any other data types.
     * 
     * @param type the structured type to resolve
     * @return the default
     */
    String getPackage(Model model, StructuredType type);
    
    
    /**
     * Returns the package name for interfaces of an implicit service.
     * 
     * @param type the structured type to resolve
     * @return the default
     */
    String getImplicitServiceInterfacePackage(Model model, StructuredType type);
    
    
    /**
     * Returns the package name for implicit service implementations.
     * 
     * @param type the structured type to resolve
     * @return the default
     */
    String getImplicitServicePackage(Model model, StructuredType type);
    
    
    /**
     * Returns the package name for model-driven forms.
     * 
     * @param type the structured type to resolve
     * @return the default
     */
    String getMDDPackage(Model model, StructuredType type);
    
    
    /**
     * Returns the package name for offline adapters.
     * 
     * @param type the structured type to resolve
     * @return the default
     */
    String getOfflineAdapterPackage(Model model, StructuredType type);
    
    
    /**
     * Returns the package name for interfaces of a service.
     * 
     * @param service the service to resolve
     * @return the default
     */
    String getInterfacePackage(Model model, Service service);
    
    
    /**
     * Returns the package name for the implementation of a service.
     * 
     * @param service the service to resolve
     * @return the default
     */
    String getPackage(Model model, Service service);
}
