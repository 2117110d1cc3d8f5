/*
 * Generates an ActionScript offline storage adapter for one entity from a single template, naming
 * the output after the entity. The constructor and setEntity both record the entity, and setEntity
 * also rebuilds the helpers so the offlineHelper context variable follows the new entity. Package
 * paths come from the offline adapter package name, with dots turned into slashes.
 */
package fiber.gen.as.offline;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.api.TemplateGenerator;
import fiber.gen.as.ASClassGenerator;
import fiber.gen.util.GenerationUtils;

import java.util.Map;

/**
 * <p>
 * OfflineAdapterGenerator is responsible for generating offline storage adapters for Entities.
 * </p>
 */
public class OfflineAdapterGenerator extends ASClassGenerator implements TemplateGenerator {

    /** Filename of the template used for generating offline adapter classes. */
    public static final String OFFLINE_TEMPLATE_FILE = "ASOfflineAdapter.ftl";

    /**
     * Appended to the entity name, so an entity named Order gives OrderOfflineAdapter.as.
     */
    protected static final String OFFLINE_ADAPTER_SUFFIX = "OfflineAdapter.as";

    /* internal generator state */
    protected Entity entity;

    /**
     * Constructs a new OfflineAdapterGenerator for the specified model and entity.
     */
    public OfflineAdapterGenerator(Model model, Entity entity, Map< String, String > packageMap, BuildContext buildContext) {
        super(model, entity, packageMap, buildContext);
        this.entity = entity;
        setTemplateName(OFFLINE_TEMPLATE_FILE);
        // With a null entity no filename is set here, and setEntity does not set one later.
        if(entity != null) {
            setFilename(entity.getName() + OFFLINE_ADAPTER_SUFFIX);
        }
    }

    @Override
    protected String getPackagePrefix(Map<String, String> packageMap) {
        String packagePrefix = GenerationUtils.getOfflineAdapterPackageName(packageMap, model, entity);
        // For example, the package a.b.offline becomes the path a/b/offline.
        return StringUtils.replaceChars(packagePrefix, '.', '/');
    }

    @Override
    public void setStructuredType(StructuredType structuredType) {
        // Any type that is not an entity fails with IllegalArgumentException instead of being
        // cast.
        if(structuredType.isEntity()) {
            setEntity((Entity) structuredType);
        } else {
            throw new IllegalArgumentException("Views not currently supported in OfflineAdapterGenerator.");
        }
    }

    public void setEntity(Entity entity) {
        super.setStructuredType(entity);
        // The field is assigned before setupHelpers runs, because the helper is built from it.
        this.entity = entity;
        setupHelpers();
    }

    @Override
    protected void setupHelpers() {
        super.setupHelpers();

        // No helper is added while either entity or model is null.
        if(entity != null && model != null) {
            addContextVariable("offlineHelper", new OfflineHelper(entity, model));
        }
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public String[] getTemplateNames(boolean includeClassPackageInPath) {
        String[] result = new String[1];
        if(includeClassPackageInPath) {
            // Uses the runtime class's package, so a subclass in another package changes the
            // prefix.
            String classString = getClass().getPackage().getName().replace('.', '/');
            result[0] = classString + "/" + OFFLINE_TEMPLATE_FILE;
        } else {
            result[0] = OFFLINE_TEMPLATE_FILE;
        }
        return result;
    }
}
