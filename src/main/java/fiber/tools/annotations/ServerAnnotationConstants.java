/*
 * Defines the shared string keys and values for server-side annotations, read as an annotation
 * group name plus an item name. Group names such as ServerProperties, DMS and IdGenerator pair
 * with item keys through getAnnotationItem(group, item), while a few constants, like LCDS,
 * LCDS-introspected and default, are expected values rather than keys. ViewValidator, for example,
 * reads ServerType from the ServerProperties group and treats only LCDS or LCDS-introspected as
 * Data Service managed.
 */
package fiber.tools.annotations;

/**
 * This class contains string constants for the server-related annotations.
 */
public interface ServerAnnotationConstants
{                  
   // The group for annotations set by the DMS assembler during code generation.
   String DMS_ANNOTATION_GROUP = "DMS";
   
   // Entity or Model annotations
   String ANNOT_HIBERNATE_DATASOURCE = "hibernate.connection.datasource";
   /**
    * Short form of the data source key; MUST_SET_DATASOURCE in the messages class quotes this same
    * literal "datasource", so the two must change together.
    */
   String ANNOT_DATASOURCE = "datasource";
   String ANNOT_HIBERNATE_DIALECT = "hibernate.dialect";
   String ANNOT_HIBERNATE_URL = "hibernate.connection.url";
   String ANNOT_HIBERNATE_DRIVER_CLASS = "hibernate.connection.driver_class";
   String ANNOT_HIBERNATE_CONFIG_FILE = "hibernate-config-file";
   /**
    * Group name, not an item: ViewValidator passes it as the first argument of getAnnotationItem,
    * with ANNOT_SERVER_TYPE as the item.
    */
   String ANNOT_SERVER_PROPS = "ServerProperties";
   String ANNOT_SERVER_TYPE = "ServerType";
   /**
    * Compared case-sensitively against the ServerType value, so null or any other text, such as
    * "lcds", counts as not managed in isLCDSManaged.
    */
   String ANNOT_SERVER_LCDS = "LCDS";
   String ANNOT_SERVER_LCDS_INTROSPECTED = "LCDS-introspected";
   String ANNOT_DEPLOYMENT_HANDLER = "DeploymentHandler";
   String ANNOT_CASCADE_DELETE = "CascadeDelete";
   String DEFAULT_DEPLOYMENT_HANDLER = "default"; // DMS default
   String ANNOT_FACTORY_ID = "FactoryID";
   String ANNOT_ASSEMBLER_CLASS = "AssemblerClass";
   String DELEGATE_ASSEMBLER_CLASS = "DelegateAssemblerClass";
   String ANNOT_VIEW_ASSEMBLER_CLASS = "ViewAssemblerClass";
   /**
    * Looked up on a view in the DMS group; when it is absent, ViewValidator falls back to
    * VIEW_QUERY_GENERATOR on the model, and only when both are null does it build the default
    * QueryStructure to check the view.
    */
   String QUERY_GENERATOR = "QueryGeneratorClass";
   String ENTITY_QUERY_GENERATOR = "EntityQueryGeneratorClass";
   String VIEW_QUERY_GENERATOR = "ViewQueryGeneratorClass";
   String ANNOT_EXISTING_DESTINATION = "Destination";
   String ANNOT_REMOTE_CLASS = "RemoteClass";
   String ANNOT_SERVER_GENERATED_ENTITIES = "ServerGeneratedEntities";
   String ANNOT_LIKE_CASE_SENSITIVE = "LikeOperatorCaseSensitive";
   String ANNOT_CUSTOM_DESTINATION_FLAG = "CustomDestinationFlag";
   
   String PAGING_ENABLED = "paging-enabled";
   /**
    * Same literal as ASSOC_PAGE_SIZE, so within one group the entity and association forms of
    * page-size read the same item.
    */
   String PAGE_SIZE = "page-size";
   String DYNAMIC_SIZING = "dynamic-sizing";
   String USE_TRANSACTIONS = "use-transactions";
   String AUTO_SYNC_ENABLED = "auto-sync-enabled";
   String CACHE_ITEMS = "cache-items";
   String RECONNECT_FETCH = "reconnect-fetch";
   /**
    * Must accompany SHARED_BACKEND, as CLUSTER_REF_REQUIRED states by quoting both literals.
    */
   String CLUSTER_REF = "cluster-ref";
   String SHARED_BACKEND = "shared-backend";
   String SECURITY_CONSTRAINT = "security-constraint-ref";
   String READ_SECURITY_CONSTRAINT = "read-security-constraint-ref";
   String CREATE_SECURITY_CONSTRAINT = "create-security-constraint-ref";
   String UPDATE_SECURITY_CONSTRAINT = "update-security-constraint-ref";
   String DELETE_SECURITY_CONSTRAINT = "delete-security-constraint-ref";
   String COUNT_SECURITY_CONSTRAINT = "count-security-constraint-ref";
   String UPDATE_CONFLICT_MODE = "update-conflict-mode";
   String DELETE_CONFLICT_MODE = "delete-conflict-mode";
   
   // Property annotations: these annotations work for properties and associations
   String CLUSTER_MESSAGE_ROUTING = "cluster-message-routing";
   
   // Association annotations
   String ASSOC_LOAD_ON_DEMAND = "load-on-demand";
   String ASSOC_PAGED_UPDATES = "paged-updates";
   String ASSOC_PAGE_SIZE = "page-size";
   String ASSOC_LAZY = "lazy";
   
   // Persistent entity annotations
   String DATABASE_TABLE = "Table";
   String USE_QUERY_CACHE = "use-query-cache";
   
   // Persistent property annotations
   String DATABASE_COLUMN = "ColumnName";
   
   // Persistent association annotations
   String FOREIGN_KEY_NAME = "FKConstraintName";
   String INVERSE_FOREIGN_KEY_NAME = "InverseFKConstraintName";
   String DATABASE_JOIN_COLUMNS = "JoinColumns";
   String DATABASE_INVERSE_JOIN_COLUMNS = "InverseJoinColumns";
   String DATABASE_JOIN_TABLE = "JoinTable";
   String DATABASE_JOIN_COLUMN_REFERENCED_NAMES = "JoinColumnReferencedNames";
   String DATABASE_INVERSE_JOIN_COLUMN_REFERENCED_NAMES = "InverseJoinColumnReferencedNames";
  
   // View Annotations
   String PAGE_QUERIES_FROM_DATABASE = "page-queries-from-database";
   String AUTO_REFRESH_FILL = "auto-refresh-fill";
   
   //Id Generator Annotations
   String IDGENERATOR_GROUP = "IdGenerator";
   /**
    * The generic keys that follow, such as type and name, are items of the IdGenerator group and
    * only have meaning paired with it.
    */
   String TYPE = "type";
   String SEQUENCE = "sequence";
   String NAME = "name";
   String ALLOCATIONSIZE = "allocationSize";
   String CATALOG = "catalog";
   String INITIALVALUE = "initialValue";
   String PKCOLUMNNAME = "pkColumnName";
   String PKCOLUMNVALUE = "pkColumnValue";
   String SCHEMA = "schema";
   /**
    * Lower-case "table" differs from DATABASE_TABLE's "Table", and string lookups are
    * case-sensitive, so the two keys never match each other.
    */
   String TABLE = "table";
   String UNIQUECONSTRAINTS = "uniqueConstraints";
   String VALUECOLUMNNAME = "valueColumnName";
   String SEQUENCENAME = "sequenceName";
   String COLUMNNAMES = "columnNames";
   String COLLECTION_TABLE = "CollectionTable";
   String STRATEGY = "strategy";
   String GENERATOR = "generator";
   
   //java class output directory of the generated java class
   String JAVA_CLASS_DIRECTORY = "JavaClassDirectory";

   // view fill count query
   String COUNT_QUERY = "CountQuery";
   
   // Client side Java Bean Implementation
   String ANNOT_ITEM_IMPLEMENTATION = "Implementation";   
}
