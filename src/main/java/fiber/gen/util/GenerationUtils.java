package fiber.gen.util;

import fiber.core.api.Annotations;
import fiber.core.api.BuildContext;
import fiber.core.api.Declaration;
import fiber.core.api.Definition;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.service.Function;
import fiber.core.api.service.Parameter;
import fiber.core.api.service.Service;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.api.view.View;
import fiber.core.util.AnnotationsUtil;
import fiber.core.util.NameUtil;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASPackageNameResolver;
import fiber.gen.as.ActionScriptPackageNameResolver;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class provides utility methods shared between multiple code generators.
 */
public class GenerationUtils {
  protected static final String REMOTE_CLASS_NO_CLASS_PREFIX = ">";
  
  //"ServerProperties.IncludeRemoteClass" values
  protected static final String SERVER_PROPS_INCLUDEREMOTECLASS_NONEMPTY = "nonempty";
  
  /**
   * Splits on commas with any surrounding whitespace. For example, " a , b " gives [" a", "b "],
   * so callers trim the outer pieces.
   */
  protected static final String SPLIT_REGEX = "\\s*,\\s*";
  protected static final String PAREN_REGEX = "\\([A-Za-z0-9,]*\\)";
  
  // Common annotation values
  public static final String LCDS_CONSTANT = "LCDS";
  public static final String LCDS_INTROSPECTED_CONSTANT = "LCDS-introspected";
  public static final String OPAQUE = "opaque";
   
  // Java code generation annotations
  public static final String ANNOT_GROUP_JAVA_GEN = "JavaGeneration";
  
  // Annotations in ANNOT_GROUP_JAVA_GEN
  public static final String JAVA_GEN_ANNOT_PACKAGE = "Package";
  public static final String JAVA_GEN_ANNOT_GENERATE_ASSEMBLER = "GenerateAssembler";
  public static final String JAVA_GEN_ANNOT_ASSEMBLER_PACKAGE = "AssemblerPackage";
  public static final String JAVA_GEN_ANNOT_SERVICE_PACKAGE = "ServicePackage";
  public static final String JAVA_GEN_ANNOT_GENERATE_SERVICE_CLASSES = "GenerateServiceClasses";
  public static final String JAVA_GEN_ANNOT_ADDITIONAL_ENTITIES = "AdditionalEntities";
  
  // ActionScript Generation annotations
  public static final String ANNOT_GROUP_AS_GEN = "ActionScriptGeneration";
  
  // Annotations in ANNOT_GROUP_AS_GEN
  public static final String AS_GEN_ANNOT_PACKAGE = "Package";
  public static final String AS_GEN_ANNOT_ENTITY_PACKAGE = "EntityPackage";
  public static final String AS_GEN_ANNOT_INTERFACE_PACKAGE = "InterfacePackage";
  public static final String AS_GEN_ANNOT_IMPLICIT_SERVICE_PACKAGE = "ImplicitServicePackage";
  public static final String AS_GEN_ANNOT_SERVICE_PACKAGE = "ServicePackage";
  public static final String AS_GEN_ANNOT_MDF_PACKAGE = "MDFPackage";
  public static final String AS_GEN_ANNOT_OFFLINE_ADAPTER_PACKAGE = "OfflineAdapterPackage";
  public static final String AS_GEN_ANNOT_CHANNELSET = "ChannelSet";
  public static final String AS_GEN_ANNOT_SERVICETYPE = "ServiceType";
  public static final String AS_GEN_ANNOT_REMOTEFUNCTION = "remoteFunction";
  public static final String AS_GEN_ANNOT_REMOTEPARAMETER = "remoteParameter";
  public static final String AS_GEN_ANNOT_ASYNC_RETURN = "AsyncReturn";
  public static final String AS_GEN_ANNOT_SERVICECONTROL = "ServiceControl";
  public static final String AS_GEN_ANNOT_SERVICETYPE_REMOTE = "RemoteObject";
  public static final String AS_GEN_ANNOT_SERVICETYPE_WEBSERVICE = "WebService";
  public static final String AS_GEN_ANNOT_SERVICETYPE_HTTPMULTI = "HTTPMultiService";
  public static final String AS_GEN_ANNOT_SERVICETYPE_ABSTRACTEXT = "AbstractServiceExtension";
  public static final String AS_GEN_ANNOT_SERVICETYPE_MANAGED_REMOTING = "ManagedRemoting";
  public static final String AS_GEN_ANNOT_SERIAL_FILTER = "SerializationFilter";
  public static final String AS_GEN_ANNOT_PARAMS_TYPE = "ParamsType";
  public static final String AS_GEN_ANNOT_METHOD = "method";
  public static final String AS_GEN_ANNOT_ROOTURL = "rootURL";
  public static final String AS_GEN_ANNOT_DESTINATION = "Destination";
  public static final String AS_GEN_ANNOT_URL = "url";
  public static final String AS_GEN_ANNOT_WSDL = "WSDL";
  public static final String AS_GEN_ANNOT_WSDLSERVICE = "WSDL-service";
  public static final String AS_GEN_ANNOT_WSDLPORT = "WSDL-port";
  public static final String AS_GEN_ANNOT_LCESSERVICE = "LCES-Service";
  public static final String AS_GEN_ANNOT_CONTENTTYPE = "contentType";
  public static final String AS_GEN_ANNOT_CONTENTTYPE_XML = "application/xml";
  public static final String AS_GEN_ANNOT_CONTENTTYPE_URLENCODED = "application/x-www-form-urlencoded";
  public static final String AS_GEN_ANNOT_REQUESTBODYPARAM = "requestBodyParameter";
  public static final String AS_GEN_ANNOT_DISPLAYCOLUMN = "DisplayColumn";
  public static final String AS_GEN_ANNOT_SOURCE = "Source";
  public static final String AS_GEN_ANNOT_ENDPOINT = "Endpoint";
  public static final String AS_GEN_DEFAULTFILL = "DefaultFill";
  public static final String AS_GEN_ANNOT_FULLYQUALIFY = "FullyQualifyReferences";
  public static final String AS_GEN_ANNOT_UNIQUEDATASTORE = "UniqueDataStore";
  public static final String AS_GEN_ANNOT_SUPERCLASS = "Superclass";
  public static final String AS_GEN_ANNOT_DYNAMIC = "Dynamic";
  public static final String AS_GEN_ANNOT_GENERATE_OFFLINE_ADAPTER = "GenerateOfflineAdapter";
  public static final String AS_GEN_ANNOT_SUPPRESS_SERVICE_GENERATION = "SuppressServiceGeneration";
  public static final String AS_GEN_ANNOT_SUPPRESS_TYPE_GENERATION = "SuppressTypeGeneration";
  public static final String AS_GEN_ANNOT_SUPPRESS_MANIFEST_GENERATION = "SuppressManifestGeneration";
  public static final String AS_GEN_ANNOT_USE_WEAK_COLLECTION_TYPES = "UseWeakCollectionTypes";
  public static final String AS_GEN_ANNOT_DISABLE_AUTO_RECALC = "DisableAutoReCalc";
  
  // ActionScript Server Channel Set annotations
  public static final String ANNOT_GROUP_AS_CHANNEL_SET = "ASChannelSet";
  
  // ActionScript Validator annotations
  public static final String ANNOT_GROUP_AS_VALIDATOR = "ActionScriptValidator";
  public static final String AS_VALIDATOR_ANNOT_VALIDATORCLASS = "ValidatorClass";
  
  public static final String AS_SERVICE_TYPE_CUSTOM = "Custom";  
  
  // FiberBuilder-introspected annotations
  public static final String ANNOT_FB_INTROSPECTED = "service Group";  
  public static final String ANNOT_FB_INTROSPECTED_SERVICE = "service";
  
  // LCDS annotations
  public static final String ANNOT_GROUP_DMS = "DMS";
  public static final String ANNOT_SERVER_GENERATED_ENTITIES = "ServerGeneratedEntities";
    
  // Data Management annotations
  public static final String ANNOT_GROUP_DM = "DataManagement";
  
  // Annotations in ANNOT_GROUP_DM
  public static final String DM_ANNOT_MANAGING_SERVICE = "managingService";
  public static final String DM_ANNOT_CREATE = "create";
  public static final String DM_ANNOT_DELETE = "delete";
  public static final String DM_ANNOT_UPDATE = "update";
  public static final String DM_ANNOT_GET = "get";
  public static final String DM_ANNOT_FILL_FUNC = "fillFunc";
  public static final String DM_ANNOT_FINDITEM_FUNC = "findItem";
  public static final String DM_ANNOT_DATAMANAGER = "dataManager";
  public static final String DM_ANNOT_DATASERVICEADAPTER = "dataServiceAdapter";
  
  // Data Management annotations fillFunc group
  public static final String ANNOT_GROUP_FILL_FUNC = "fillFuncAnnotGroup";
  
  public static final String DM_FILL_PROP_SPEC = "propertySpecifier";
  public static final String DM_FILL_COUNT_OP = "countOperation";
  public static final String DM_FILL_PAGING_FLAG = "pagingEnabled";
  public static final String DM_FILL_PAGING_POSITIONAL_PARAMS = "positionalPagingParameters";
  public static final String DM_FILL_PAGE_SIZE= "pageSize";
  public static final String DM_FILL_ADD_TO_COLL = "addItemToCollectionOperation";
  public static final String DM_FILL_REM_FROM_COLL = "removeItemFromCollectionOperation";

  // server properties annotations
  public static final String ANNOT_GROUP_SERVER_PROPS = "ServerProperties";
  
  public static final String SERVER_PROPS_SERVER_TYPE = "ServerType";
  public static final String SERVER_PROPS_DEPLOYMENT_HANDLER = "DeploymentHandler";
  public static final String SERVER_PROPS_CASCADE_DELETE = "CascadeDelete";
  public static final String SERVER_PROPS_DESTINATION = "Destination";
  public static final String SERVER_PROPS_CUSTOMDEST = "CustomDestinationFlag";
  public static final String SERVER_PROPS_REMOTECLASS = "RemoteClass";
  public static final String SERVER_PROPS_TABLE = "Table";
  public static final String SERVER_PROPS_INCLUDEREMOTECLASS = "IncludeRemoteClass";
  
  // Properties annots
  public static final String ANNOT_GROUP_PROPERTIES = "Properties";
  public static final String PROPERTIES_URLPARAMNAMES = "urlParamNames";
  
  public static final String ANNOT_GROUP_SIGNATURE = "FunctionSignature";
  
  public static final String SIGNATURE_VARARGS = "variableArguments";
  
  // Model-level annotations
  // Visual modeler LCDS annotations contained in the VisualModeler group
  public static final String ANNOT_GROUP_VISUAL_MODELER = "VisualModeler";
  public static final String ASCHANNELSET_PREFIX = "ASChannelSet-";
  // ModelName
  public static final String ANNOT_GROUP_MODELNAME = "ModelName";
  public static final String ANNOT_PREFIX = "prefix";
  
  // DestinationInfo annotations
  public static final String ANNOT_GROUP_DESTINATION_INFO = "DestinationInfo";
  
  public static final String DESTINATION_INFO_ANNOT_SCOPE = "scope";
  public static final String DESTINATION_INFO_ANNOT_SECURITY_CONSTRAINT_REF = "security-constraint-ref";
  public static final String DESTINATION_INFO_ANNOT_DEPLOY_SERVICE = "create-destination";
  public static final String DESTINATION_INFO_ANNOT_EXCLUDE_METHODS = "exclude-methods";
  public static final String DESTINATION_INFO_ANNOT_CHANNELS = "channels";
  
  // ManagedRemoting specific annotations
  public static final String ANNOT_MANAGED_REMOTING_SERVICE = "ManagedRemotingService";
  public static final String ANNOT_MANAGED_REMOTING = "ManagedRemoting";
  public static final String MR_CREATE = "Create";
  public static final String MR_DELETE = "Delete";
  public static final String MR_MANAGED_ENTITY = "ManagedEntity";
  public static final String MR_ID_MAPPING = "IdMapping";
  public static final String MR_UPDATE = "Update";
  public static final String MR_GET = "Get";
  public static final String MR_FILL = "Fill";
  public static final String MR_FILL_PAGESIZE = "PageSize";
  public static final String MR_FILL_PROPERTIES = "Properties";
  public static final String MR_FILL_AUTOREFRESH = "AutoRefresh";
  public static final String MR_AUTOREFRESH_FALSE = "DoNotRefresh";
  public static final String MR_AUTOREFRESH_TRUE = "AlwaysRefresh";
  public static final String MR_AUTOREFRESH_TRUE_W_PROPERIES = "RefreshWithProperties";
  public static final String MR_FILL_FILTER = "Filter";
  public static final String MR_FINDITEM = "FindItem";
  public static final String MR_FILLASSOCIATION = "FillAssociation";
  public static final String MR_FILLASSOCIATION_PARENT_MANAGED_ENTITY = "ParentManagedEntity";
  public static final String MR_FILLASSOCIATION_PROPERTY = "PropertyName";
  public static final String MR_INCLUDE = "RemotingInclude";
  public static final String MR_EXCLUDE = "RemotingExclude";
  public static final String MR_HANDLE_ERRORS = "HandleErrors";
  public static final String MR_OPERATION_TYPE = "OperationType";
  public static final String MR_SECURITY_CONSTRAINT = "SecurityConstraint";
  
  // Common Destination-level annotation values
  public static final String DESTINATION_INFO_ANNOT_SCOPE_APPLICATION = "application";
  public static final String DESTINATION_INFO_ANNOT_SCOPE_SESSION = "session";
  public static final String DESTINATION_INFO_ANNOT_SCOPE_REQUEST = "request";
  /**
   * The default scope is the session value.
   */
  public static final String DESTINATION_INFO_ANNOT_SCOPE_DEFAULT = DESTINATION_INFO_ANNOT_SCOPE_SESSION;
  
  // Common ActionScript specific annotation values
  public static final String AS_GEN_ANNOT_PARAMS_TYPE_NAMED = "Named";
  public static final String AS_GEN_ANNOT_METHOD_GET = "GET";
  public static final String AS_GEN_ANNOT_METHOD_POST = "POST";
  
  // HTML5 generation annotations
  
  // ActionScript Generation annotations
  public static final String ANNOT_GROUP_HTML5_GEN = "ActionScriptGeneration";
  
  // Annotations in ANNOT_GROUP_HTML5_GEN
  public static final String HTML5_GEN_ANNOT_PACKAGE = "Package";
  public static final String HTML5_GEN_ANNOT_ENTITY_PACKAGE = "EntityPackage";
  public static final String HTML5_GEN_ANNOT_IMPLICIT_SERVICE_PACKAGE = "ImplicitServicePackage";
  public static final String HTML5_GEN_ANNOT_SERVICE_PACKAGE = "ServicePackage";
  public static final String HTML5_GEN_ANNOT_MDF_PACKAGE = "MDFPackage";
  public static final String HTML5_GEN_ANNOT_SUPPRESS_SERVICE_GENERATION = "SuppressServiceGeneration";
  public static final String HTML5_GEN_ANNOT_SUPPRESS_TYPE_GENERATION = "SuppressTypeGeneration";

  // caches of the valid items per annotation group and the valid values per annotation item
  private static Map<String, Set<String>> annotationsMap = new HashMap<String, Set<String>>();
  private static Map<String, Set<String>> annotationsRangeMap = new HashMap<String, Set<String>>();

  // Paging parameter names
  public static final String PAGING_PARAM_START_INDEX = "startIndex";
  public static final String PAGING_PARAM_NUM_ITEMS = "numItems";
  public static final String ITEM = "item";

  // ActionScript file and class name affixes
  public static final String AS_FILE_SUFFIX = ".as";
  public static final String AS_VO_INTERFACE_PREFIX = "I";
  public static final String AS_VO_METADATA_PREFIX = "_";
  public static final String AS_VO_METADATA_FILE_SUFFIX = "EntityMetadata";
  public static final String AS_VO_SUPER_PREFIX = "_Super_";
  public static final String AS_WRAPPER_IMPLICIT_INTERFACE_PREFIX = "I";
  public static final String AS_WRAPPER_IMPLICIT_SUPER_PREFIX = "_Super_";
  public static final String AS_WRAPPER_IMPLICIT_SUFFIX = "Service";
  public static final String AS_SERVICE_INTERFACE_PREFIX = "I";
  public static final String AS_SERVICE_SUPER_PREFIX = "_Super_";

  /**
   * Retrieve all of the valid values defined for the given annotation item of the given group.
   * @param annotationGroup the group of the annotation item
   * @param annotationItem the annotation item for which to provide all valid values
   * @return all of the valid values for the annotation item, or an empty set if they are not restricted
   */
  public static Set<String> getAllValidValuesForAnnotation(String annotationGroup, String annotationItem) {
    // The key joins group and item, for example "ActionScriptGeneration_method".
    String mapKey = annotationGroup+"_"+annotationItem;
    Set<String> requestedSet = annotationsRangeMap.get(mapKey);
    if (requestedSet == null) {
      if (ANNOT_GROUP_SERVER_PROPS.equals(annotationGroup)) {
        // validate values for known items in the ServerProperties group
        if (SERVER_PROPS_INCLUDEREMOTECLASS.equals(annotationItem)) {
          requestedSet = new HashSet<String>();
          requestedSet.add("always");
          requestedSet.add(SERVER_PROPS_INCLUDEREMOTECLASS_NONEMPTY);
          annotationsRangeMap.put(mapKey, requestedSet);
        }
      } else if (ANNOT_GROUP_AS_GEN.equals(annotationGroup)) {
        
        // validate values for known items in the ActionScriptGeneration group
        if (AS_GEN_ANNOT_PARAMS_TYPE.equals(annotationItem)) {
          requestedSet = new HashSet<String>();
          requestedSet.add(AS_GEN_ANNOT_PARAMS_TYPE_NAMED);
          annotationsRangeMap.put(mapKey, requestedSet);
        } else if (AS_GEN_ANNOT_METHOD.equals(annotationItem)) {
          requestedSet = new HashSet<String>();
          requestedSet.add(AS_GEN_ANNOT_METHOD_GET);
          requestedSet.add(AS_GEN_ANNOT_METHOD_POST);
          annotationsRangeMap.put(mapKey, requestedSet);
        } else if (AS_GEN_ANNOT_CONTENTTYPE.equals(annotationItem)) {
          requestedSet = new HashSet<String>();
          requestedSet.add(AS_GEN_ANNOT_CONTENTTYPE_XML);
          requestedSet.add(AS_GEN_ANNOT_CONTENTTYPE_URLENCODED);
          annotationsRangeMap.put(mapKey, requestedSet);
        } else if (AS_GEN_ANNOT_SERVICETYPE.equals(annotationItem)) {
          requestedSet = new HashSet<String>();
          requestedSet.add(AS_GEN_ANNOT_SERVICETYPE_ABSTRACTEXT);
          requestedSet.add(AS_GEN_ANNOT_SERVICETYPE_HTTPMULTI);
          requestedSet.add(AS_GEN_ANNOT_SERVICETYPE_REMOTE);
          requestedSet.add(AS_GEN_ANNOT_SERVICETYPE_WEBSERVICE);
          requestedSet.add(AS_GEN_ANNOT_SERVICETYPE_MANAGED_REMOTING);
          annotationsRangeMap.put(mapKey, requestedSet);
        }       
      } else if (ANNOT_GROUP_DESTINATION_INFO.equals(annotationGroup)) {
        // validate values for known items in the DestinationInfo group
        if (DESTINATION_INFO_ANNOT_SCOPE.equals(annotationItem)) {
          requestedSet = new HashSet<String>();
          requestedSet.add(DESTINATION_INFO_ANNOT_SCOPE_APPLICATION);
          requestedSet.add(DESTINATION_INFO_ANNOT_SCOPE_SESSION);
          requestedSet.add(DESTINATION_INFO_ANNOT_SCOPE_REQUEST);
          annotationsRangeMap.put(mapKey, requestedSet);
        }       
      }
    }
    // An empty set means the item's value is unrestricted; validateAnnotations only checks values
    // when the set is non-empty.
    if (requestedSet == null) {
      requestedSet = Collections.emptySet();
    }
    return requestedSet;
  }
  
  /**
   * Returns a new list in this fixed order on each call.
   */
  public static List<String> getMethodOperationTypes() {
    List<String> requestedSet = new ArrayList<String>();    
    requestedSet.add(GenerationUtils.MR_INCLUDE);    
    requestedSet.add(GenerationUtils.MR_EXCLUDE);    
    requestedSet.add(GenerationUtils.MR_CREATE);
    requestedSet.add(GenerationUtils.MR_UPDATE);
    requestedSet.add(GenerationUtils.MR_DELETE);
    requestedSet.add(GenerationUtils.MR_FILL);
    requestedSet.add(GenerationUtils.MR_FINDITEM);
    requestedSet.add(GenerationUtils.MR_GET);
    requestedSet.add(GenerationUtils.MR_FILLASSOCIATION);
    return requestedSet;
  }
  
  /**
   * Retrieve all of the valid keys defined for the given annotation group.
   * @param annotationGroup the group of annotations for which to provide all valid keys
   * @return all of the valid keys defined for the given annotation group
   */
  public static Set<String> getSetOfAllValidEntityAnnotations(String annotationGroup) {
    // Unknown groups get an empty set on every call. validateAnnotations then reports every item
    // of such a group as unknown.
    Set<String> requestedSet = annotationsMap.get(annotationGroup);
    if (requestedSet == null) {
	  if (ANNOT_GROUP_AS_GEN.equals(annotationGroup)) {
		requestedSet = new HashSet<String>();
	    requestedSet.add(AS_GEN_ANNOT_PACKAGE);
	    requestedSet.add(AS_GEN_ANNOT_ENTITY_PACKAGE);
	    requestedSet.add(AS_GEN_ANNOT_INTERFACE_PACKAGE);
	    requestedSet.add(AS_GEN_ANNOT_IMPLICIT_SERVICE_PACKAGE);
	    requestedSet.add(AS_GEN_ANNOT_SERVICE_PACKAGE);
	    requestedSet.add(AS_GEN_ANNOT_MDF_PACKAGE);
	    requestedSet.add(AS_GEN_ANNOT_OFFLINE_ADAPTER_PACKAGE);
	    requestedSet.add(AS_GEN_ANNOT_CHANNELSET);
	    requestedSet.add(AS_GEN_ANNOT_SERVICETYPE);
	    requestedSet.add(AS_GEN_ANNOT_REMOTEFUNCTION);
	    requestedSet.add(AS_GEN_ANNOT_REMOTEPARAMETER);
	    requestedSet.add(AS_GEN_ANNOT_SERVICECONTROL);
	    requestedSet.add(AS_GEN_ANNOT_DESTINATION);
	    requestedSet.add(AS_GEN_ANNOT_METHOD);
	    requestedSet.add(AS_GEN_ANNOT_ROOTURL);
	    requestedSet.add(AS_GEN_ANNOT_URL);
	    requestedSet.add(AS_GEN_ANNOT_SERIAL_FILTER);
	    requestedSet.add(AS_GEN_ANNOT_PARAMS_TYPE);
	    requestedSet.add(AS_GEN_ANNOT_WSDL);
	    requestedSet.add(AS_GEN_ANNOT_WSDLSERVICE);
	    requestedSet.add(AS_GEN_ANNOT_WSDLPORT);
	    requestedSet.add(AS_GEN_ANNOT_LCESSERVICE);
	    requestedSet.add(AS_GEN_ANNOT_CONTENTTYPE);
	    requestedSet.add(AS_GEN_ANNOT_REQUESTBODYPARAM);
	    requestedSet.add(AS_GEN_ANNOT_DISPLAYCOLUMN);
	    requestedSet.add(AS_GEN_ANNOT_SOURCE);
	    requestedSet.add(AS_GEN_ANNOT_ENDPOINT);
	    requestedSet.add(AS_GEN_DEFAULTFILL);
	    requestedSet.add(AS_GEN_ANNOT_FULLYQUALIFY);
	    requestedSet.add(AS_GEN_ANNOT_UNIQUEDATASTORE);
	    requestedSet.add(AS_GEN_ANNOT_SUPERCLASS);
	    requestedSet.add(AS_GEN_ANNOT_DYNAMIC);
	    requestedSet.add(AS_GEN_ANNOT_GENERATE_OFFLINE_ADAPTER);
	    requestedSet.add(AS_GEN_ANNOT_SUPPRESS_SERVICE_GENERATION);
	    requestedSet.add(AS_GEN_ANNOT_SUPPRESS_TYPE_GENERATION);
	    requestedSet.add(AS_GEN_ANNOT_SUPPRESS_MANIFEST_GENERATION);
	    requestedSet.add(AS_GEN_ANNOT_USE_WEAK_COLLECTION_TYPES);
			requestedSet.add(AS_GEN_ANNOT_ASYNC_RETURN);
	    requestedSet.add(AS_GEN_ANNOT_DISABLE_AUTO_RECALC);
	    
	    annotationsMap.put(annotationGroup, requestedSet);
      } else if (ANNOT_GROUP_DM.equals(annotationGroup)) {
    	requestedSet = new HashSet<String>();
    	requestedSet.add(DM_ANNOT_MANAGING_SERVICE);
    	requestedSet.add(DM_ANNOT_CREATE);
    	requestedSet.add(DM_ANNOT_DELETE);
    	requestedSet.add(DM_ANNOT_UPDATE);
    	requestedSet.add(DM_ANNOT_GET);
    	requestedSet.add(DM_ANNOT_FILL_FUNC);
    	requestedSet.add(DM_ANNOT_FINDITEM_FUNC);
    	requestedSet.add(DM_ANNOT_DATAMANAGER);
    	requestedSet.add(DM_ANNOT_DATASERVICEADAPTER);
    	annotationsMap.put(annotationGroup, requestedSet);
      } else if (ANNOT_GROUP_FILL_FUNC.equals(annotationGroup)) {
        requestedSet = new HashSet<String>();
        requestedSet.add(DM_FILL_PROP_SPEC);
        requestedSet.add(DM_FILL_COUNT_OP);
        requestedSet.add(DM_FILL_PAGING_FLAG);
        requestedSet.add(DM_FILL_PAGING_POSITIONAL_PARAMS);
        requestedSet.add(DM_FILL_PAGE_SIZE);
        requestedSet.add(DM_FILL_ADD_TO_COLL);
        requestedSet.add(DM_FILL_REM_FROM_COLL);
        annotationsMap.put(annotationGroup, requestedSet);
      } else if (ANNOT_GROUP_SERVER_PROPS.equals(annotationGroup)) {
    	requestedSet = new HashSet<String>();
    	requestedSet.add(SERVER_PROPS_SERVER_TYPE);
    	requestedSet.add(SERVER_PROPS_DEPLOYMENT_HANDLER);
    	requestedSet.add(SERVER_PROPS_DESTINATION);
    	requestedSet.add(SERVER_PROPS_CUSTOMDEST);
    	requestedSet.add(SERVER_PROPS_REMOTECLASS);
    	requestedSet.add(SERVER_PROPS_INCLUDEREMOTECLASS);
    	requestedSet.add(SERVER_PROPS_TABLE);
    	requestedSet.add(SERVER_PROPS_CASCADE_DELETE);
    	annotationsMap.put(annotationGroup, requestedSet);
      } else if (ANNOT_GROUP_JAVA_GEN.equals(annotationGroup)) {
    	requestedSet = new HashSet<String>();
    	requestedSet.add(JAVA_GEN_ANNOT_PACKAGE);
    	requestedSet.add(JAVA_GEN_ANNOT_ASSEMBLER_PACKAGE);
    	requestedSet.add(JAVA_GEN_ANNOT_GENERATE_ASSEMBLER);
    	requestedSet.add(JAVA_GEN_ANNOT_GENERATE_SERVICE_CLASSES);
    	requestedSet.add(JAVA_GEN_ANNOT_SERVICE_PACKAGE);
    	requestedSet.add(JAVA_GEN_ANNOT_ADDITIONAL_ENTITIES);
    	annotationsMap.put(annotationGroup, requestedSet);
      } else if (ANNOT_GROUP_DESTINATION_INFO.equals(annotationGroup)) {
        requestedSet = new HashSet<String>();
        requestedSet.add(DESTINATION_INFO_ANNOT_SCOPE);
        requestedSet.add(DESTINATION_INFO_ANNOT_SECURITY_CONSTRAINT_REF);
        requestedSet.add(DESTINATION_INFO_ANNOT_CHANNELS);
        requestedSet.add(DESTINATION_INFO_ANNOT_EXCLUDE_METHODS);
        annotationsMap.put(annotationGroup, requestedSet);
      }
    }
    if (requestedSet == null) {
      requestedSet = Collections.emptySet();
    }
    return requestedSet;
  }

  /**
   * Qualifies the given import if it names a structured type or service of the model; otherwise
   * returns it unchanged.
   */
  public static String formatImport(Model model, Map<String, String> packageMap, String importString) {
    // Structured types are checked before services, so a name matching both is qualified without
    // capitalisation. Services are looked up with their first letter capitalised.
    if (model.getStructuredType(importString) != null) {
      return getQualifiedName(importString, packageMap, model);
    }
    if (model.getService(importString) != null) {
      return getQualifiedName(importString, packageMap, model, true);
    }
    return importString;
  }
  
  /**
   * Only the ActionScriptGeneration group gets the ActionScript map; every other group goes to
   * buildJavaPackageMap.
   */
  public static Map<String, String> buildPackageMap(Model model, String annotationGroup) {
    if (ANNOT_GROUP_AS_GEN.equals(annotationGroup)) {
      return buildASPackageMap(new ASPackageNameResolver(), model);
    }
    return buildJavaPackageMap(model, annotationGroup);
  }

  /**
   * Keys for a type named Order are "IOrder" (interface package), plus "Order" and "_Super_Order"
   * (package). For LCDS types they also include "IOrderService", "_Super_OrderService" and
   * "OrderService". The keys "Order__MDFPackage" and "Order__OfflinePackage" are read back by
   * getMDFPackageName and getOfflineAdapterPackageName. Services are added after types, so a
   * service whose key equals a type key overwrites that entry.
   */
  public static Map<String, String> buildASPackageMap(
      ActionScriptPackageNameResolver packageNameGenerator, Model model) {
    HashMap<String, String> packageMap = new HashMap<String, String>();
    for (StructuredType type : model.getStructuredTypes()) {
      packageMap.put(AS_VO_INTERFACE_PREFIX + type.getName(), packageNameGenerator.getInterfacePackage(model, type));
      packageMap.put(type.getName(), packageNameGenerator.getPackage(model, type));
      packageMap.put(AS_VO_SUPER_PREFIX + type.getName(), packageNameGenerator.getPackage(model,
          type));
      if (GenerationUtils.serverTypeIsLCDS(type)) {
        packageMap.put(AS_WRAPPER_IMPLICIT_INTERFACE_PREFIX + type.getName()
            + AS_WRAPPER_IMPLICIT_SUFFIX, packageNameGenerator.getImplicitServiceInterfacePackage(
            model, type));
        packageMap.put(AS_VO_SUPER_PREFIX + type.getName() + AS_WRAPPER_IMPLICIT_SUFFIX,
            packageNameGenerator.getImplicitServicePackage(model, type));
        packageMap.put(type.getName() + AS_WRAPPER_IMPLICIT_SUFFIX, packageNameGenerator
            .getImplicitServicePackage(model, type));
      }
      // create a name for this guy and stuff it into the package map
      packageMap.put(type.getName() + "__MDFPackage",
          packageNameGenerator.getMDDPackage(model, type));
      packageMap.put(type.getName() + "__OfflinePackage", packageNameGenerator
          .getOfflineAdapterPackage(model, type));
    }
    for (Service service : model.getServices()) {
      packageMap.put(AS_SERVICE_INTERFACE_PREFIX + service.getName(), packageNameGenerator
          .getInterfacePackage(model, service));
      packageMap.put(AS_SERVICE_SUPER_PREFIX + service.getName(), packageNameGenerator.getPackage(
          model, service));
      packageMap.put(service.getName(), packageNameGenerator.getPackage(model, service));
    }
    return packageMap;
  }

  /**
   * Introspected entities get the package part of their remote class. Other entities get their own
   * package or else the model-level one, and get no entry if neither is set, so getQualifiedName
   * falls back to the model name. Assembler and service entries are only written for the
   * JavaGeneration group.
   */
  public static Map<String, String> buildJavaPackageMap(Model model, String annotationGroup) {
    // To get better performance we lookup each annotation group outside the
    // loop
    HashMap<String, String> packageMap = new HashMap<String, String>();
    String modelLevelPackage = model.getAnnotationItem(annotationGroup, JAVA_GEN_ANNOT_PACKAGE);
    String modelLevelAssemblerPackage = model.getAnnotationItem(annotationGroup,
        JAVA_GEN_ANNOT_ASSEMBLER_PACKAGE);
    for (StructuredType type : model.getStructuredTypes()) {
      if (GenerationUtils.isIntrospectedEntity(type)) { // put index on entity for
        // remote class
        String entityName = type.getName();
        String remoteClass = type.getAnnotationItem(ANNOT_GROUP_SERVER_PROPS,
            SERVER_PROPS_REMOTECLASS);
        if (remoteClass != null) {
          // For example, a remote class "a.b.Order" gives "a.b". An unqualified remote class gives
          // no entry.
          String packageName = NameUtil.qualifier(remoteClass);
          if (packageName != null && !packageName.equals("")) {
            packageMap.put(entityName, packageName);
          }
        }
      } else {
        String entityPackage = type.getAnnotationItem(annotationGroup, JAVA_GEN_ANNOT_PACKAGE);
        if (entityPackage != null) {
          packageMap.put(type.getName(), entityPackage);
        } else if (modelLevelPackage != null) {
          packageMap.put(type.getName(), modelLevelPackage);
        }
      }

      // annotationGroup must not be null here, since equals is called on it.
      if (annotationGroup.equals(ANNOT_GROUP_JAVA_GEN)) {
        // Drop in the assembler package too
        String assemblerPackage = type.getAnnotationItem(annotationGroup,
            JAVA_GEN_ANNOT_ASSEMBLER_PACKAGE);
        if (assemblerPackage != null) {
          packageMap.put(type.getName() + "__Assembler", assemblerPackage);
        } else if (modelLevelAssemblerPackage != null) {
          packageMap.put(type.getName() + "__Assembler", modelLevelAssemblerPackage);
        }
      }
    }
    for (Service service : model.getServices()) {
      if (ANNOT_GROUP_JAVA_GEN.equals(annotationGroup)) {
        String servicePackage = getServicePackage(model, service);
        if (servicePackage != null) {
          packageMap.put(service.getName(), servicePackage);
        }
      }
    }
    return packageMap;
  }

  /**
   * Returns the java class name for a given dte/def in the model.
   */
  public static String getQualifiedName(String name, Map<String, String> packageMap, Model model) {
    return getQualifiedName(name, packageMap, model, false);
  }

  /**
   * A missing entry yields "<model name>.<name>", and an empty-string entry yields the bare name
   * with no leading dot. For example, with {"Order": "a.b"} the result is "a.b.Order"; with
   * {"Order": ""} it is "Order"; with no entry and model "m" it is "m.Order". Capitalisation
   * applies only to the simple name.
   */
  public static String getQualifiedName(String name, Map<String, String> packageMap, Model model,
      boolean capitalize) {
    String customPackage = packageMap.get(name);
    if (customPackage == null) {
      return model.getName() + "."
          + (capitalize ? StringUtils.capitalize(name) : name);
    } else {
      return (customPackage.length() > 0 ? customPackage + "." : "")
          + (capitalize ? StringUtils.capitalize(name) : name);
    }
  }

  /**
   * Validates that all annotation items in the given annotation group appear in the valid list of
   * annotation items for that group. Adds an error to the build context for any annotation item
   * that is unknown for the group.
   * @param group an annotation group to validate
   * @param definition any object that can contain annotations for the given group
   * @param buildContext the build context for adding errors
   */
  public static void validateAnnotations(String group, Annotations definition,
      BuildContext buildContext) {
    if (definition.getAnnotationGroup(group) == null) {
      return; // nothing to validate
    }
    Set<String> validAnnots = GenerationUtils.getSetOfAllValidEntityAnnotations(group);
    for (Map.Entry<String, String> entry : definition.getAnnotationGroup(group).entrySet()) {
      // The value check below still runs for an unknown key, so one entry can produce two errors.
      if (!validAnnots.contains(entry.getKey())) {
        buildContext.error("Unknown annotation \"{0}\" included in the " + group
            + " annotation group.", entry.getKey());
      }
      Set<String> validValues = GenerationUtils.getAllValidValuesForAnnotation(group,
          entry.getKey());
      // Value comparison is exact and case-sensitive; for example, "get" is rejected for the
      // method item.
      if (validValues.size() > 0 && !validValues.contains(entry.getValue())) {
        // unknown value for the annotation
        buildContext.error(
            "Unknown annotation value \"{0}\" specified for annotation \"{1}\" in annotation group \"{2}\".",
            entry.getValue(), entry.getKey(), group);
      }
    }
  }

  /**
   * Returns a list of malformed annotations based on the annotation value only. Ignores well formed
   * annotations and adds an error to the build context for any annotation item value that is
   * duplicated in the annotation group.
   * 
   * @param group an annotation group to validate
   * @param definition any object that can contain annotations for the given group
   * @param buildContext the build context for adding errors
   * @return a list of annotations that need to return false for isWellFormed
   */
  public static List<String> validateAnnotationValueUniqueness(String group,
      Annotations definition, BuildContext buildContext) {
    if (definition.getAnnotationGroup(group) == null) { // no annotations in the
      // CRUD group
      return new ArrayList<String>();
    }
    List<String> foundBenignDuplicate = new ArrayList<String>();
    Set<String> visitedValues = new HashSet<String>();
    // Seen values are shared across every item of the group, so the same value in two different
    // items counts as a duplicate. The item in which a value shows up second decides between error
    // and warning, and that depends on the iteration order of the group's map. An item's key is
    // added once per repeated value. A null value would fail at replaceAll, and an empty value
    // yields one "" piece, so two empty items are reported as a duplicate of "".
    for (Map.Entry<String, String> entry : definition.getAnnotationGroup(group).entrySet()) {
      String entryValue = entry.getValue();
      // remove rest param
      entryValue = entryValue.replaceAll(PAREN_REGEX, "");
      String[] values = entryValue.split(SPLIT_REGEX);
      for (String v : values) {
        // This trim handles the outer whitespace that SPLIT_REGEX leaves on the first and last
        // pieces.
        String value = v.trim();
        if (visitedValues.contains(value)) {
          // check for duplicates in the same annot etc
          if (entry.getKey().equals(DM_ANNOT_CREATE) || entry.getKey().equals(DM_ANNOT_DELETE)
              || entry.getKey().equals(DM_ANNOT_UPDATE)) {
            buildContext.error("Duplicate CRUD implementation value \"{0}\" included in the " + "'"
                + group + "' annotation group.", value);
          } else {
            // else indicate that we need to return false on isWellFormed
            foundBenignDuplicate.add(entry.getKey());
            buildContext.warn("Duplicate implementation value \"{0}\" in item '" + entry.getKey()
                + "' of the '" + group + "' annotation group.", value);
          }
        } else {
          visitedValues.add(value);
        }
      }
    }
    return foundBenignDuplicate;
  }

  /**
   * Returns a list of annotations with duplicate values.
   * 
   * @param group an annotation group to validate
   * @param definition any object that can contain annotations for the given group
   * @return a list of annotations that have duplicate values
   */
  public static List<String> getDuplicateAnnotationValues(String group, Annotations definition) {
    // Values are scanned the same way as in validateAnnotationValueUniqueness, without reporting.
    // A value seen n times is listed n-1 times.
    if (definition.getAnnotationGroup(group) == null) { // no annotations in the
      // CRUD group
      return new ArrayList<String>();
    }
    List<String> foundDuplicates = new ArrayList<String>();
    Set<String> visitedValues = new HashSet<String>();
    for (Map.Entry<String, String> entry : definition.getAnnotationGroup(group).entrySet()) {
      String entryValue = entry.getValue();
      // remove rest param
      entryValue = entryValue.replaceAll(PAREN_REGEX, "");
      String[] values = entryValue.split(SPLIT_REGEX);
      for (String v : values) {
        String value = v.trim();
        if (visitedValues.contains(value)) {
          foundDuplicates.add(value);
        } else {
          visitedValues.add(value);
        }
      }
    }
    return foundDuplicates;
  }

  /**
   * Validates the given definition exists by checking for null. Adds an error to the buildContext
   * if it is null.
   * 
   * @param declaration the declaration to check for null
   * @param buildContext the build context for adding errors
   * @param message the error message to use if the declaration is null
   * @param args any arguments to fill in for the message
   * @return true if the declaration is non-null
   */
  public static boolean validateDeclarationExists(Declaration declaration,
      BuildContext buildContext, String message, Object... args) {
    if (declaration == null) {
      buildContext.error(message, args);
      return false;
    }
    return true;
  }

  /**
   * Validates the given entity is persistent.
   */
  public static boolean validateEntityIsPersistent(Entity entity, BuildContext buildContext,
      String message, Object... args) {
    // entity must not be null.
    if (entity.isNonPersistentEntity()) {
      buildContext.error(message, args);
      return false;
    }
    return true;
  }

  /**
   * Removes the qualifier from the type name (if one exists).
   */
  public static String unqualify(String s) {
    return NameUtil.unqualify(s);
  }

  /**
   * Falls back to get the package from the model.
   */
  public static String getServicePackageFromServiceOrModel(Model model, Service service) {
    // This reads the ActionScriptGeneration group, while getServicePackage reads JavaGeneration.
    return AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, service,
        ANNOT_GROUP_AS_GEN, AS_GEN_ANNOT_SERVICE_PACKAGE);
  }

  /**
   * Falls back to get the package from the model.
   */
  public static String getPackageFromServiceOrModel(Model model, Service service) {
    return AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, service,
        ANNOT_GROUP_AS_GEN, AS_GEN_ANNOT_PACKAGE);
  }

   /**
   * Get the pertinent primary key properties for an entity.
   */
  public Map<String, PrimitiveIdInfoBean> getPrimitiveIdPropsInfo(Model model,
      StructuredType type, boolean includeOwn) {
    return EntityHelper.getPrimitiveIdentityPropertiesClosure(type, model,
        includeOwn);
  }

  /**
   * Get the package name that we create for this entity's MDF
   * 
   * @param packageMap - the result of calling buildPackageMap
   * @param model - the model that we're working with
   * @param type - the type that we want a package name for
   */
  public static String getMDFPackageName(Map<String, String> packageMap, Model model,
      StructuredType type) {
    // Returns null unless packageMap came from buildASPackageMap, since the Java map has no
    // "__MDFPackage" keys.
    return packageMap.get(type.getName() + "__MDFPackage");
  }

  /**
   * Get the package name that we create for this entity's offline adapter
   * 
   * @param packageMap - the result of calling buildPackageMap
   * @param model - the model that we're working with
   * @param type - the type that we want a package name for
   */
  public static String getOfflineAdapterPackageName(Map<String, String> packageMap, Model model,
      StructuredType type) {
    // Returns null unless packageMap came from buildASPackageMap, since only that map has
    // "__OfflinePackage" keys.
    return packageMap.get(type.getName() + "__OfflinePackage");
  }

  /**
   * Get a Set for collecting file names (or qualified names) for model, service, or type entity
   * generation artifacts (classes or aspects), given a String key and a generation output Map.
   * @param generationOutput a Map which relates what files a given artifact contributes to the
   *          model build.
   * @param definition a definition instance - service or type - which contributes some files to the
   *          model build.
   * @return a Set of Strings with the files that the artifact contributes to the model build.
   */
  public static Set<String> getFileSetForKeyName(
      Map<String, Set<String>> generationOutput, Definition definition) {
    return getFileSetForKeyName(generationOutput, definition.getName());
  }

  /**
   * Get a Set for collecting file names (or qualified names) for model artifact generation
   * artifacts (classes or aspects), given a generation output Map.
   * @param generationOutput a Map which relates what files a given artifact contributes to the
   *          model build.
   * @param model a Model instance which contributes some files to the model build.
   * @return a Set of Strings with the files that the model contributes to the model build.
   */
  public static Set<String> getFileSetForKeyName(
      Map<String, Set<String>> generationOutput, Model model) {
    // The "__MODEL." prefix keeps the model's key, for example "__MODEL.m", apart from keys built
    // from definition names alone.
    return getFileSetForKeyName(generationOutput, "__MODEL." + model.getName());
  }

  /**
   * Get a Set for collecting file names (or qualified names) for model artifact generation
   * artifacts (classes or aspects), given a generation output Map.
   * @param generationOutput a Map which relates what files a given artifact contributes to the
   *          model build.
   * @param generationKey the String key which is used to find or store the file Set in the given
   *          Map.
   * @return a Set of Strings with the files that the model contributes to the model build.
   */
  public static Set<String> getFileSetForKeyName(
      Map<String, Set<String>> generationOutput, String generationKey) {
    Set<String> fileSet;
    Object o = generationOutput.get(generationKey);
    // A null value, or any non-Set value, is replaced by a new empty set stored under the key. The
    // returned set is live, so additions to it show up in the map.
    if (o instanceof Set) {
      fileSet = (Set<String>) o; // reuse existing instance
    } else {
      fileSet = new HashSet<String>();
      generationOutput.put(generationKey, fileSet);
    }
    return fileSet;
  }

  /**
   * Take the contents of a Map with String keys and Set of String values, and flatten out the
   * values into the given Set to be used for Archive (build error reporting) purposes.
   * @param generatedFilesMap the Map to flatten
   * @param outputFileSet a Set, initially empty or not, where all of the Set values of the Map will
   *          be inserted.
   */
  public static void flattenOutputMapIntoSet(Map<String, Set<String>> generatedFilesMap,
      Set<String> outputFileSet) {
    // A null map or null target makes this a no-op.
    if (outputFileSet == null || generatedFilesMap == null) {
      return;
    }
    Iterator<Set<String>> iterator = generatedFilesMap.values().iterator();
    while (iterator.hasNext()) {
      Set<String> valueSet = iterator.next();
      // Null value sets are skipped.
      if (valueSet != null) {
        Iterator<String> valueIterator = valueSet.iterator();
        while (valueIterator.hasNext()) {
          String stringToInsert = valueIterator.next();
          outputFileSet.add(stringToInsert);
        }
      }
    }
  }

  /**
   * Insert the contents of a secondary Map into a primary Map. File names already present in the
   * primary Map's Set for a key are not added again.
   * @param primaryMap the Map which keeps its already-existing data and will receive data from the
   *          secondary map.
   * @param secondaryMap the Map which provides data to be inserted into the primary Map.
   */
  public static void insertSecondMapIntoPrimaryMap(Map<String, Set<String>> primaryMap,
      Map<String, Set<String>> secondaryMap) {
    Iterator<Map.Entry<String, Set<String>>> iterator = secondaryMap.entrySet()
        .iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, Set<String>> secondaryEntry = iterator.next();
      String secondKey = secondaryEntry.getKey();
      // Keys missing from the primary map get a new set filled element by element, so the primary
      // map never holds a secondary set itself. secondaryMap and each of its value sets must be
      // non-null.
      Set<String> primaryFileSet = getFileSetForKeyName(primaryMap, secondKey);
      Iterator<String> fileNameIterator = secondaryEntry.getValue().iterator();
      while (fileNameIterator.hasNext()) {
        String fileNameToAdd = fileNameIterator.next();
        if (!primaryFileSet.contains(fileNameToAdd)) {
          primaryFileSet.add(fileNameToAdd);
        }
      }
    }
  }
  

  /**
   * Determines whether the given entity's server type is LCDS or LCDS-introspected.
   */
  public static boolean serverTypeIsLCDS(StructuredType type) {
    String serverType = type.getAnnotationItem(ANNOT_GROUP_SERVER_PROPS,
      SERVER_PROPS_SERVER_TYPE);
    return GenerationUtils.LCDS_CONSTANT.equals(serverType)
        || GenerationUtils.LCDS_INTROSPECTED_CONSTANT.equals(serverType);
  }

  /**
   * Determines whether to generate a services wrapper, unless suppressed on the entity or model
   */
  public static boolean doGenerateService(StructuredType type, Model model) {
    // first check entity
    String testResult = type.getAnnotationItem(ANNOT_GROUP_AS_GEN,
      GenerationUtils.AS_GEN_ANNOT_SUPPRESS_SERVICE_GENERATION);
    if (testResult == null) {
      testResult = model.getAnnotationItem(ANNOT_GROUP_AS_GEN,
        GenerationUtils.AS_GEN_ANNOT_SUPPRESS_SERVICE_GENERATION);
    }
    // An entity-level value takes precedence even when it is "false", so entity "false" with model
    // "true" still generates. Only a case-insensitive "true" suppresses generation; other text
    // such as "yes" does not.
    return (testResult == null || !Boolean.parseBoolean(testResult));
  }

  /**
   * Determines whether the given type is a view
   */
  public static boolean isView(StructuredType type) {
    return (type instanceof View); 
  }

  /**
   * Finds the LCDS entities of the given persistence that the given service returns or takes as
   * parameters.
   */
  public static Set<Entity> getReferencedEntitiesForService(Model model, Service service,
      boolean persistentOrNot) {
    return getReferencedEntitiesForService(model, service, persistentOrNot, true);
  }

  /**
   * Find all the referenced entities for a given service.
   * @param model the model we are generating for
   * @param service the particular service we are interested in
   * @param persistentOrNot whether to find all persistent entities, or all non-persistent entities
   * @param lcdsEntityOrNot whether to find all LCDS entities, or non-LCDS entities
   */
  public static Set<Entity> getReferencedEntitiesForService(Model model, Service service,
      boolean persistentOrNot, boolean lcdsEntityOrNot) {
    // the set of referenced entities
    Set<Entity> referencedEntities = new HashSet<Entity>();
    // go through the functions of the service
    for (Function function : service.getFunctions()) {
      // get the referenced entities for the function
      Set<Entity> referencedEntitiesForFunction = getReferencedEntitiesForFunction(function,
          persistentOrNot, lcdsEntityOrNot);
      // add them to the total set
      referencedEntities.addAll(referencedEntitiesForFunction);
    }
    // mix in the additional entities in the compiler annotation
    String additionalEntitiesStr = service.getAnnotationItem(GenerationUtils.ANNOT_GROUP_JAVA_GEN,
        GenerationUtils.JAVA_GEN_ANNOT_ADDITIONAL_ENTITIES);
    // Names are split on plain commas and trimmed, so "a, b" looks up "a" and "b". An empty piece
    // such as the middle of "a,,b" is looked up as "". A null entity is rejected by checkEntity.
    if (additionalEntitiesStr != null && !additionalEntitiesStr.equals("")) {
      // split them out of the comma separated list
      String[] additionalEntities = additionalEntitiesStr.split(",");
      for (String additionalEntityName : additionalEntities) {
        additionalEntityName = additionalEntityName.trim();
        // get the entity with that name from the model
        Entity entity = model.getEntity(additionalEntityName);
        // if its of the type we requested
        if (checkEntity(entity, persistentOrNot, lcdsEntityOrNot)) {
          // add it to the set
          referencedEntities.add(entity);
        }
      }
    }
    return referencedEntities;
  }

  /**
   * Finds the LCDS entities of the given persistence that the given function takes or returns.
   */
  public static Set<Entity> getReferencedEntitiesForFunction(Function function,
      boolean persistentOrNot) {
    return getReferencedEntitiesForFunction(function, persistentOrNot, true);
  }

  /**
   * Find all the referenced entities for a given function.
   * @param function the particular function we are interested in
   * @param persistentOrNot whether to find all persistent entities, or all non-persistent entities
   * @param lcdsEntityOrNot whether to find all LCDS entities, or non-LCDS entities
   */
  public static Set<Entity> getReferencedEntitiesForFunction(Function function,
      boolean persistentOrNot, boolean lcdsEntityOrNot) {
    // the set of referenced entities
    Set<Entity> referencedEntities = new HashSet<Entity>();
    // get the function signature
    FunctionType signature = function.getSignature();
    // A null signature yields an empty set. The return type and every parameter type must be
    // non-null, since matchTypeToEntity dereferences them.
    if (signature != null) {
      // get the return type
      Type returnType = signature.getReturnType();
      // figure out whether its an entity or collection of entity
      Entity entity = matchTypeToEntity(returnType);
      if (checkEntity(entity, persistentOrNot, lcdsEntityOrNot)) {
        referencedEntities.add(entity);
      }
      // go through the parameters of the function
      for (Type parameterType : signature.getParameterTypes()) {
        // figure out whether its an entity or collection of entity
        entity = matchTypeToEntity(parameterType);
        if (checkEntity(entity, persistentOrNot, lcdsEntityOrNot)) {
          referencedEntities.add(entity);
        }
      }
    }
    return referencedEntities;
  }

    /**
   * Match a given Type against an Entity, by trying to unwrap collection types
   */
  protected static Entity matchTypeToEntity(Type type) {
    Entity entity = null;
    // Only one level of collection is unwrapped; a collection of collections of entities yields
    // null. type must not be null.
    if (type.isEntity()) {
      entity = (Entity)type;
    } else if (type.isCollectionType()
               && ((CollectionType)type).getElementType().isEntity()){
      entity = (Entity) ((CollectionType)type).getElementType();
    }
    return entity;
  }

  /**
   * Checks that the entity has the expected persistence and LCDS attributes.
   */
  private static boolean checkEntity(Entity entity, boolean entityShouldBePersistent,
      boolean entityShouldBeLCDS) {
    // if the entity is null
    if (entity == null)// dont add it
      return false;
    // if its a persistent entity unless we are asking for non persistent entities
    if (entity.isPersistentEntity() != entityShouldBePersistent)// dont add it
      return false;
    // check whether its serverType is LCDS integrated unless we anre asking for LCDS entities
    String serverType = entity.getAnnotationItem(ANNOT_GROUP_SERVER_PROPS, SERVER_PROPS_SERVER_TYPE);
    // Only the exact value "LCDS" counts as LCDS here. "LCDS-introspected" is treated as non-LCDS,
    // unlike serverTypeIsLCDS and isLCDSManaged, which accept both values. When entityShouldBeLCDS
    // is false, entities with no server type at all pass this test.
    if (LCDS_CONSTANT.equals(serverType) != entityShouldBeLCDS)// dont add it
      return false;
    return true;
  }

  /**
   * Returns whether the given entity has a custom destination.
   */
  public static boolean isCustomDestination(Entity entity) {
    String customDest = entity.getAnnotationItem(ANNOT_GROUP_SERVER_PROPS,
        SERVER_PROPS_CUSTOMDEST);
    // A missing item parses as false, and only a case-insensitive "true" yields true.
    return Boolean.parseBoolean(customDest);
  }

  /**
   * Returns the given entity's introspected destination name.
   */
  public static String getIntrospectedDestinationName(StructuredType type) {
    return type.getAnnotationItem(ANNOT_GROUP_SERVER_PROPS,
        SERVER_PROPS_DESTINATION);
  }

  /**
   * Does this LCDS service / destination manage a given entity?
   */
  public static boolean isLCDSManaged(StructuredType type) {
    String serverType = type.getAnnotationItem(ANNOT_GROUP_SERVER_PROPS, SERVER_PROPS_SERVER_TYPE);
    return LCDS_CONSTANT.equals(serverType) || LCDS_INTROSPECTED_CONSTANT.equals(serverType);
  }
  

  /**
   * Returns true if the given entity is introspected using FiberBuilder.
   */
  public static boolean isIntrospectedEntity(StructuredType type) {
    String introspectedDestinationName = type.getAnnotationItem(
        ANNOT_GROUP_SERVER_PROPS,
        SERVER_PROPS_DESTINATION);
    // A non-empty destination alone makes the type introspected. Only if it is absent or empty,
    // and the type is not LCDS-managed, is the FiberBuilder group consulted. An LCDS type with no
    // destination is therefore never introspected.
    boolean isIntrospected = (introspectedDestinationName != null && !introspectedDestinationName.equals(""));
    
    // LCDS-managed types are not checked for a service introspection
    if (!isIntrospected && !isLCDSManaged(type)) {
      String introspectedForService = type.getAnnotationItem(
          ANNOT_FB_INTROSPECTED,
          ANNOT_FB_INTROSPECTED_SERVICE);
      isIntrospected = introspectedForService != null
          && !introspectedForService.equals("");
    }
    
    return isIntrospected;
  }

  /**
   * Removes all introspected entities from a collection. "Introspected" means FiberBuilder-introspected. LCDS-introspected. etc
   * @param collection the collection of entities and services from which to remove introspected entities
   * @return the removed entities
   */
   public static Collection<StructuredType> removeIntrospectedEntities(Collection<StructuredType> collection) {
    ArrayList<StructuredType> introspectedTypesCollection = new ArrayList<StructuredType>();
    Iterator<StructuredType> typeIterator = collection.iterator();
    while (typeIterator.hasNext()) {
      StructuredType type = typeIterator.next();
      if (GenerationUtils.isIntrospectedEntity(type)) {
        typeIterator.remove();
        introspectedTypesCollection.add(type);
      }
    }
    return introspectedTypesCollection;
  }
   
   
  /**
   * Reconstitutes the qualified java name for an entity from the model.
   */
  public static String getEntityClassName(Model model, StructuredType type) {
      // Fallback order is the entity's Java package, then the model's, then the model name. For
      // example, model "m" gives "m.Order".
      String p = type.getAnnotationItem(ANNOT_GROUP_JAVA_GEN,
                                        JAVA_GEN_ANNOT_PACKAGE);
      if (p == null) {
          p = model.getAnnotationItem(ANNOT_GROUP_JAVA_GEN,
                                      JAVA_GEN_ANNOT_PACKAGE);
      }
      if (p == null) {
          p = model.getName();
      }
      return p + "." + type.getName();
  }
   
  /**
   * Returns true if the given definition has the SAP annotation group.
   * 
   * @param definition the definition to check
   * @return true if the given definition has the SAP annotation group.
   */
  public static boolean hasSapAnnotationGroup(Annotations definition) {    
    return definition.getAnnotationGroup("SAP") != null;
  }

  /**
   * Returns the data management destination name for the given entity.
   */
  public static String getDataManagementDestinationName(Model model, StructuredType entity) {
    if (isIntrospectedEntity(entity)) {
      return getIntrospectedDestinationName(entity);
    } else {
      String prefix = model.getAnnotationItem(ANNOT_GROUP_MODELNAME, ANNOT_PREFIX);
      // For example, prefix "p", model "m" and entity "Order" give "p_m.Order"; with no prefix the
      // result is "m.Order". Introspected entities return their destination annotation unchanged.
      return (prefix != null ? prefix + "_" : "") + model.getName()
          + "." + entity.getName();
    }
  }

  /**
   * Returns the service package for the given service.
   */
  public static String getServicePackage(Model model, Service service) {
    // Fallback order is the service's ServicePackage, then the service's Package, then the model's
    // ServicePackage, then the model's Package, all in the JavaGeneration group. The result may be
    // null, in which case buildJavaPackageMap writes no entry for the service.
    String servicePackage = AnnotationsUtil.getAnnotation(service, ANNOT_GROUP_JAVA_GEN,
        JAVA_GEN_ANNOT_SERVICE_PACKAGE);
    if (servicePackage == null) {
      servicePackage = AnnotationsUtil.getAnnotation(service, ANNOT_GROUP_JAVA_GEN,
          JAVA_GEN_ANNOT_PACKAGE);
    }

    if (servicePackage == null) {
      servicePackage = AnnotationsUtil.getAnnotation(model, ANNOT_GROUP_JAVA_GEN,
          JAVA_GEN_ANNOT_SERVICE_PACKAGE);
    }

    if (servicePackage == null) {
      servicePackage = AnnotationsUtil.getAnnotation(model, ANNOT_GROUP_JAVA_GEN,
          JAVA_GEN_ANNOT_PACKAGE);
    }
    return servicePackage;
  }

  /**
   * Does this service offer managed remoting.
   */
  public static boolean isManagedRemotingService(Service service) {
    boolean isManagedRemoting = false;
    if (null != service) {
      String isMRValue = service.getAnnotationItem(
          ANNOT_GROUP_DESTINATION_INFO,
          ANNOT_MANAGED_REMOTING);
      // Any value containing the lowercase text "true" matches, and "True" does not. A null
      // service yields false.
      if (null != isMRValue && isMRValue.contains("true")) {
        isManagedRemoting = true;
      }
    }
    return isManagedRemoting;
  }

  /**
   * Get the operation type managed by the given function.
   */
  public static String getManagedRemotingOperation(Function function) {
    return function.getAnnotationItem(ANNOT_MANAGED_REMOTING,
        MR_OPERATION_TYPE);
  }
  
  /**
   * Returns whether the given function generate a statusCode and statusText properties, which 
   * are used for error reporting for ManagedRemotingService functions.
   * 
   * @param function
   * @return true if there are statusCode and statusText properties on the function
   */
  public Boolean generateManagedRemotingError(Function function) {
    Boolean generateError = false;
    String handleErrors = function.getAnnotationItem(ANNOT_MANAGED_REMOTING,
        MR_HANDLE_ERRORS);
    // Unlike isManagedRemotingService, the comparison ignores case and needs the whole value, so
    // "TRUE" counts. A missing item yields false.
    if ("true".equalsIgnoreCase(handleErrors)) {
      generateError = true;
    }
    return generateError;
  }

  /**
   * Get the method name of the Create method for the given entity.
   */
  public static String getManagedRemotingCreateMethodName(Model model, StructuredType type) {
    return getManagedRemotingOperationMethodName(model, type,
        MR_CREATE);
  }

  /**
   * Get the method name of the Update method for the given entity.
   */
  public static String getManagedRemotingUpdateMethodName(Model model, StructuredType type) {
    return getManagedRemotingOperationMethodName(model, type,
        MR_UPDATE);
  }

  /**
   * Get the method name of the Delete method for the given entity.
   */
  public static String getManagedRemotingDeleteMethodName(Model model, StructuredType type) {
    return getManagedRemotingOperationMethodName(model, type,
        MR_DELETE);
  }

  /**
   * The last match wins across all services and functions. A function qualifies only if its
   * operation type equals the requested operation and it has exactly one parameter whose type
   * equals the given type. Returns "" rather than null when nothing qualifies.
   */
  private static String getManagedRemotingOperationMethodName(Model model, StructuredType type,
      String operation) {
    String methodName = "";
    Collection<Service> services = getManagedRemotingServiceFor(model,
        type);
    for (Service service : services) {
      for (Function function : service.getFunctions()) {
        String operationType = getManagedRemotingOperation(function);
        if (operationType != null && operationType.equals(operation)) {
          List<Parameter> params = function.getParameters();
          if ((params.size() == 1) && params.get(0).getType().equals(type)) {
            methodName = function.getName();
          }
        }
      }
    }
    return methodName;    
  }
  
  /**
   * Is the given entity is managed by a ManagedRemoting service.
   */
  public static boolean isManagedByManagedRemoting(Model model, StructuredType type) {
    // True when at least one ManagedRemoting service references a persistent entity of the same
    // name.
    Collection<Service> services = getManagedRemotingServiceFor(model, type);
    return services.size() > 0;
  }

  /**
   * returns a collection of ManagedRemoting services that the given entity is managed under
   */
  protected static Collection<Service> getManagedRemotingServiceFor(Model model, StructuredType type) {
    ArrayList<Service> serviceForType = new ArrayList<Service>();
    for (Service service : model.getServices()) {
      if (isManagedRemotingService(service)) {
        // Only persistent entities whose server type is exactly "LCDS" are returned here, so a
        // type with any other server type never yields a ManagedRemoting service. Matching below
        // is by name, not by instance.
        Set<Entity> entities = getReferencedEntitiesForService(model, service, true);
        if (entities.size() > 0) {
          for (Entity entity : entities) {
            if (entity.getName().equals(type.getName())) {
              serviceForType.add(service);
              break;
            }
          }
        }
      }
    }
    return serviceForType;
  }
  
  /**
   * Defaults to "<Type>Service", for example "OrderService". Otherwise the first matching service
   * in the model's service order is used.
   */
  public static String getServiceNameForEntity(Model model, StructuredType type) {
    String serviceName = type.getName() + "Service";
    Collection<Service> services = getManagedRemotingServiceFor(model, type);
    if (services.size() > 0) {
     serviceName = services.iterator().next().getName();
    }
    return serviceName;
  }

  /**
   * Delegation to avoid needing definitions of Annotations even though they only have one impl
   */
  public static String getAnnotationFromDefinitionOrModel(Model model, Definition def,
      String group, String name) {
    return AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, def, group, name);
  }

  /**
   * Returns true if the ManagedRemotingService annotation of the DMS group is set to true on the
   * given structured type or, failing that, on the model.
   */
  public static boolean isManagedRemotingEnabled(Model model, StructuredType type) {
    String value = AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, type, ANNOT_GROUP_DMS,
        ANNOT_MANAGED_REMOTING_SERVICE);
    // A missing item gives false; the text "true" matches in any case.
    return Boolean.valueOf(value);
  }
  
  /**
   * Validates that the given model contains the given definition.
   * @throws an IllegalArgumentException -- if either the model or definition is null
   * @throws an IllegalStateException -- if the model does not contain the definition
   * @param model the model to validate
   * @param definition the definition to validate
   * @param errorPrefix the prefix to include in the exception message
   */
  public static void validateModelContainsDefinition(Model model, Definition definition,
      String errorPrefix) {
    String error = null;
    // When both are null, the definition message wins because it is assigned last. errorPrefix is
    // joined with no separator, so a prefix such as "X: " must carry its own spacing.
    if (model == null) {
      error = "Model is not set.";
    }
    if (definition == null) {
      error = "Definition is not set.";
    }
    
    if (error != null) {
      // this is to simplify callback without additional null checks
      error = (errorPrefix != null ? errorPrefix + error : error);
      throw new IllegalArgumentException(error);
    }
    
    // The given instance must equal the one the model holds under its name; another instance with
    // the same name fails unless equals accepts it. The label is chosen in the order entity, view,
    // service, then the generic "definition".
    if (!definition.equals(model.getDefinition(definition.getName()))) {
      String definitionType = "definition"; // generic
      if (definition.isEntity()) {
        definitionType = "entity";
      } else if (definition.isView()) {
        definitionType = "view";
      } else if (definition.isService()) {
        definitionType = "service";
      }
      error = MessageFormat.format("Model \"{0}\" does not contain {1} \"{2}\".", model.getName(),
          definitionType, definition.getName());
      
      // this is to simplify callback without additional null checks
      error = (errorPrefix != null ? errorPrefix + error : error);
      throw new IllegalStateException(error);
    }
  }
  
  /**
   * Formats the contents of the given collection as a list joined by the given separator.
   * 
   * @param list the collection to format
   * @param separator the delimiter to use between items
   * @param surroundByQuotes whether to surround items by double-quotes
   * @return the list as a String
   */
  public String formatStringList(Collection<String> list, String separator, boolean surroundByQuotes) {
    // The separator is added only once something has been written, so an unquoted empty first item
    // suppresses the next separator. For example, ["", "b"] with "," gives "b", not ",b".
    StringBuilder formatted = new StringBuilder("");
    for (String item : list) {
      if (formatted.length() > 0) {
        formatted.append(separator);
      }
      if (surroundByQuotes) {
        formatted.append("\"");
      }
      formatted.append(item);
      if (surroundByQuotes) {
        formatted.append("\"");
      }
    }
    return formatted.toString();
  }
  
  /**
   * Formats the contents of the given comma-separated string as an array of quoted items.
   * 
   * @param listString String from which to construct an array
   * @param separator the delimiter to use between items
   * @return the list as a String
   */
  public String formatStringListAsArray(String listString, String separator) {
    
    // Null or blank input gives "[]". Items are split on commas with surrounding whitespace, but
    // leading or trailing space of the whole string stays inside the first or last item. For
    // example, "a, b" with "," gives ["a","b"].
    if (StringUtils.isBlank(listString)) {
      return "[]";
    }
    
    StringBuilder formatted = new StringBuilder("[");
    String[] list = listString.split(SPLIT_REGEX);
    for (String item : list) {
      // After "[" the length is 1, and every item adds at least two quote characters, so the
      // separator goes before every item but the first.
      if (formatted.length() > 1) {
        formatted.append(separator);
      }
      
      formatted.append("\"").append(item).append("\"");
    }
    formatted.append("]");
    return formatted.toString();
  }
  
  /**
   * Converts a Java type name to title case.
   */
  public static String toTitleCase(String str) {
    // Null and empty input are returned as they are.
    if (str == null || str.length() == 0) {
      return str;
    }

    StringBuffer result = new StringBuffer();
    char prevChar = ' ';
    // Underscores become spaces, and the character after a space or underscore is upper-cased. An
    // upper-case letter after a non-upper-case one gets a space before it, and everything else is
    // lower-cased. prevChar starts as a space, so the first character is upper-cased. For example,
    // "orderItem" and "ORDER_ITEM" both give "Order Item", while "URLParser" gives "Urlparser".
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if (c == '_') {
        result.append(' ');
      } else if (prevChar == ' ' || prevChar == '_') {
        result.append(Character.toUpperCase(c));
      } else if (Character.isUpperCase(c) && !Character.isUpperCase(prevChar)) {
        result.append(' ');
        result.append(c);
      } else {
        result.append(Character.toLowerCase(c));
      }
      prevChar = c;
    }
    // The trim removes spaces produced by leading or trailing underscores, so "__x" gives "X".
    return result.toString().trim();
  }
}
