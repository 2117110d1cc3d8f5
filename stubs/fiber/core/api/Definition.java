// Stand-in for the absent fiber.core model library: a top-level definition (entity, view or service).
package fiber.core.api;

public interface Definition extends Declaration {
    boolean isEntity();

    boolean isView();

    boolean isService();
}
