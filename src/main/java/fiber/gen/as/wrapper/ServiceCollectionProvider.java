package fiber.gen.as.wrapper;

import fiber.core.api.service.Service;

import java.util.Collection;

/**
 * Gives the services of a resolved model: the explicit ones declared in the model and the implicit
 * ones built for managed types.
 */
public interface ServiceCollectionProvider {
    /** Explicit services first, then implicit ones. */
    Collection<Service> getAllServices();

    Collection<Service> getAnnotatedServices();

    Collection<Service> getExplicitServices();

    Collection<Service> getImplicitServices();

    Collection<Service> getUnAnnotatedServices();

    /** The service of that name, explicit first, else implicit; null if none. */
    Service getService(String serviceName);
}
