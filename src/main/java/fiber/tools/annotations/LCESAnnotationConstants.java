/*
 * Holds the LiveCycleES annotation group name, its item keys and the allowed db_update_mode values
 * that LCESAnnotationValidator checks. The validator accepts deploy_to_lcds, db_update_mode,
 * generate_lc_component, component_id, bean_transformer and hibernate_force_eager_fetch on a
 * model, and the remaining item keys on an entity.
 */
package fiber.tools.annotations;

/**
 * Constants for LiveCycle ES-specific annotations.
 * These are LiveCycle ES properties that can be
 * set using the <code>@LiveCycleES</code> annotation group.
 */
public interface LCESAnnotationConstants {

	public static final String ANNOTATION_GROUP_LCES = "LiveCycleES";
	public static final String ANNOTATION_ITEM_DEPLOY_TO_LCDS="deploy_to_lcds";
    public static final String ANNOTATION_ITEM_DB_UPDATE_MODE="db_update_mode";
    public static final String ANNOTATION_ITEM_GENERATE_LC_COMPONENT="generate_lc_component";
    public static final String ANNOTATION_ITEM_GENERATE_TYPE="generate_type";
    public static final String ANNOTATION_ITEM_GENERATE_SERVICE="generate_service";
    public static final String ANNOTATION_ITEM_COMPONENT_ID="component_id";
    public static final String ANNOTATION_ITEM_DATA_TYPE_ID="data_type_id";
    public static final String ANNOTATION_ITEM_DATA_TYPE_TITLE="data_type_title";
    public static final String ANNOTATION_ITEM_SERVICE_NAME="service_name";
    public static final String ANNOTATION_ITEM_BEAN_TRANSFORMER="bean_transformer";
    public static final String ANNOTATION_ITEM_HIBERNATE_FORCE_EAGER_FETCH="hibernate_force_eager_fetch";



    /**
     * The validator trims and upper-cases a db_update_mode value before matching it against these,
     * so " recreate" passes; any other word is reported with the allowed set.
     */
    public static final String DB_UPDATE_MODE_RECREATE = "RECREATE";
    public static final String DB_UPDATE_MODE_NONE = "NONE";
    public static final String DB_UPDATE_MODE_UPDATE = "UPDATE";

}
