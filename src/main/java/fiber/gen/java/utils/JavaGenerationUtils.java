/*
 * Builds the Java source fragments a code generator emits: names with fixed prefixes and suffixes,
 * JPA annotation strings for columns, element collections, generated values, id generators and
 * associations, plus helpers for services, Java names and view constructors. Every annotation is
 * assembled as text from the model's properties and their "DMS" annotation items. Association
 * output flows from getAnnotationForAssociations, which picks the relationship annotation and then
 * adds owner attributes with join column or join table and Hibernate foreign key annotations, or
 * mappedBy attributes, and finally an optional fetch mode. The two type helpers are state set
 * through setters and must be in place before building element collection annotations or
 * targetEntity attributes.
 */
package fiber.gen.java.utils;

import fiber.core.api.Model;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.DataProperty.AssociationCardinality;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.service.Function;
import fiber.core.api.service.Parameter;
import fiber.core.api.service.Service;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.Type;
import fiber.core.api.type.base.BlobType;
import fiber.core.api.type.base.DateType;
import fiber.core.api.type.base.StringType;
import fiber.core.api.view.SourceProperty;
import fiber.core.api.view.View;
import fiber.core.util.AnnotationsUtil;
import fiber.gen.java.FullyQualifiedTypeHelper;
import fiber.gen.java.JavaTypeHelper;
import fiber.gen.util.GenerationUtils;
import fiber.gen.util.IdPropertyUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility methods for the Java code generator
 */
public class JavaGenerationUtils extends GenerationUtils {
  // Prefix for base (superclass) classes
  public static final String SUPER_PREFIX = "_Super_";
  /**
   * Suffix added by formatAssemblerName, so Order becomes OrderAssembler.
   */
  public static final String ASSEMBLER_SUFFIX = "Assembler";
  /**
   * Suffix for composite id class names, so entity Order gets OrderPK.
   */
  public static final String PK_SUFFIX = "PK";

  /**
   * Ends an attribute name and opens its quoted value, giving name="... in the generator
   * annotation builders.
   */
  private static final String EQUALS_QUOTE = "=\"";
  private static final String NUMBERS = "0123456789";
  private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
  /**
   * Letters that getValidJavaName accepts as a first character.
   */
  private static final String CHARS = UPPER + LOWER;
  /**
   * Characters that getValidJavaName accepts anywhere: ASCII letters, digits and underscore; any
   * other character, non-ASCII letters included, is replaced.
   */
  private static final String VALID = CHARS + NUMBERS + "_";

  /**
   * Used by addTargetEntityAttribute to write the boxed leaf type for targetEntity, so it must be
   * set before association annotations are built for collection properties.
   */
  private JavaTypeHelper typeHelper;
  /**
   * Used by getElementCollectionAnnotation for the targetClass type, so it must be set before that
   * method runs on a collection property.
   */
  private FullyQualifiedTypeHelper fullyQualifiedTypeHelper;

  public void setTypeHelper(JavaTypeHelper typeHelper) {
    this.typeHelper = typeHelper;
  }

  protected JavaTypeHelper getTypeHelper() {
    return this.typeHelper;
  }

  public void setFullyQualifiedTypeHelper(
      FullyQualifiedTypeHelper fullyQualifiedTypeHelper) {
    this.fullyQualifiedTypeHelper = fullyQualifiedTypeHelper;
  }

  /**
   * Formats a property name into a member variable name
   * 
   * @param propertyName
   *          Property name
   * @return Prefixed member variable name
   */
  public String formatMemberVariable(String propertyName) {
    // Delegates to the static form so instance and static callers get the same name, e.g. "count"
    // becomes "_count".
    return formatMemberVariableStatic(propertyName);
  }

  public static String formatMemberVariableStatic(String propertyName) {
    return "_" + propertyName;
  }

  /**
   * Formats a superclass name for use as base for inheritance
   * 
   * @param classname
   *          Raw classname
   * @return Prefixed superclass name
   */
  public String formatSuperName(String classname) {
    // For example Customer becomes _Super_Customer.
    return SUPER_PREFIX + classname;
  }

  public String formatIdClassName(Entity entity) {
    return entity.getName() + PK_SUFFIX;
  }

  public String formatAssemblerName(String classname) {
    return classname + ASSEMBLER_SUFFIX;
  }

  /**
   * Calculates if a property whose name begins with <code>fieldName</code> will
   * require an explicit BeanInfo implementation because of the JavaBeans
   * naming rules.
   * 
   * @param fieldName
   *          The fieldname to check
   * @return true if the first 2 characters do not have the same case
   */
  public static boolean requiresBeanInfo(String fieldName) {
    // Strings shorter than two characters give false. "xPos" has a lower then an upper first pair,
    // so it gives true; "name" and "URL" give false. Digits are not upper case, so "x1" gives
    // false and "X1" gives true.
    return (fieldName.length() > 1)
        && (Character.isUpperCase(fieldName.charAt(0)) != Character
            .isUpperCase(fieldName.charAt(1)));
  }

  /**
   * Returns an id class name only for a persistent entity with a composite key; null means no
   * separate id class is needed.
   */
  public String getIdClassName(Entity entity) {
    if (!entity.isPersistentEntity())
      return null;

    // Several id properties make a composite key, so Order gets OrderPK.
    if (entity.getIdProperties().size() > 1)
      return formatIdClassName(entity);

    // Precondition: a persistent entity has at least one id property, since next() throws
    // NoSuchElementException on an empty collection.
    IdProperty idProperty = entity.getIdProperties().iterator().next();
    Type idType = idProperty.getType().getLeafType();
    // A single id that references an entity with a composite key also needs an id class for this
    // entity.
    if (idType.isPersistentEntity() &&
        ((Entity) idType).getIdProperties().size() > 1) {
      return formatIdClassName(entity);
    }

    return null;
  }

  /** JPA2.0: Is property a Temporal type? */
  public boolean isTemporalType(DataProperty property) {
    // Tested on the leaf type, whereas isLobType tests the declared type.
    return property.getType().getLeafType() instanceof DateType;
  }

  /** JPA2.0: Is property a Lob type? */
  public boolean isLobType(DataProperty property) {
    // A string counts as a LOB only when its length is exactly -1; any other length, 0 included,
    // keeps it an ordinary column.
    return property.getType() instanceof BlobType
        || (property.getType() instanceof StringType && property.getLength() == -1);
  }

  /** JPA2.0: Generate @Column annotation for this property */
  public String getColumnAnnotation(DataProperty property) {
    // DMS annotation provides a column name which should be used
    ArrayList<String> columnAttributes = new ArrayList<String>();
    String columnName = property.getAnnotationItem("DMS", "ColumnName");
    if (columnName != null)
      columnAttributes.add("name=\"" + columnName + "\"");

    // Length is written only when positive, so 0 and the -1 LOB marker leave the provider default.
    if (property.getLength() > 0)
      columnAttributes.add("length=" + property.getLength());

    // Id properties get neither unique nor nullable; non-id ones get unique for one-to-one or an
    // explicit unique flag.
    if(!property.isId()) {
      if (property.getAssociationCardinality() == AssociationCardinality.ONE_TO_ONE
              || property.isUnique()) {
        columnAttributes.add("unique=true");
      }
      if(isPropertyRequired(property)) {
        columnAttributes.add("nullable=false");
      }
    }
    // Attributes are joined with ", " in the order name, length, unique, nullable; a required
    // property with ColumnName CUST_NAME and length 40 yields @Column(name="CUST_NAME", length=40,
    // nullable=false).
    if (columnAttributes.size() > 0) {
      StringBuilder sb = new StringBuilder();
      sb.append("@Column(");
      for (Iterator<?> it = columnAttributes.iterator(); it.hasNext();) {
        String attr = (String) it.next();
        sb.append(attr);
        if (it.hasNext())
          sb.append(", ");
      }
      sb.append(")");
      return sb.toString();
    }
    // With no attributes a bare @Column is still returned, never an empty string.
    return "@Column";
  }

  /**
   * A property with a guard is never required, even when not optional, so its column stays
   * nullable.
   */
  private boolean isPropertyRequired(DataProperty dataProperty) {
    return !dataProperty.isOptional() && !dataProperty.hasGuard();
  }

  /** JPA2.0: Generate @ElementCollection for this collection */
  public String getElementCollectionAnnotation(DataProperty property) {
    // Non-collection properties get an empty string, so callers can emit the result without
    // checking the type first.
    if (property.getType() instanceof CollectionType) {
      StringBuilder sb = new StringBuilder(
          "@ElementCollection(targetClass=");
      // targetClass is the boxed, fully qualified leaf type from fullyQualifiedTypeHelper followed
      // by .class.
      String typeString = fullyQualifiedTypeHelper.formatBoxed(
          property.getType().getLeafType()) + ".class";
      // The fetch attribute follows, so the first line reads
      // @ElementCollection(targetClass=X.class, fetch=FetchType.LAZY) or EAGER.
      sb.append(typeString).append(", ").append(
          addFetchTypeAttribute(property)).append(')');

      // Tracks whether an attribute was already written, so each later attribute gets exactly one
      // separator before it.
      boolean addcomma = false;
      StringBuilder collectionAnnotation = new StringBuilder(
          "@CollectionTable(");
      String name = property.getAnnotationItem("DMS", "CollectionTable");
      if (name != null) {
        collectionAnnotation.append("name=\"").append(name).append('"');
        addcomma = true;
      }
      String catalog = property.getAnnotationItem("DMS", "catalog");
      if (catalog != null) {
        if (addcomma)
          collectionAnnotation.append(", ");
        collectionAnnotation.append("catalog=\"").append(catalog).append('"');
        addcomma = true;
      }
      String schema = property.getAnnotationItem("DMS", "schema");
      if (schema != null) {
        if (addcomma)
          collectionAnnotation.append(", ");
        collectionAnnotation.append("schema=\"").append(schema).append('"');
        addcomma = true;
      }

      // Both items are name lists parsed by IdPropertyUtil; the n-th referenced name pairs with
      // the n-th join column.
      String joinColumns = property.getAnnotationItem("DMS", "JoinColumns");
      List<String> columnList = IdPropertyUtil.getNamesFromString(joinColumns);

      String joinRefNamesStr = property.getAnnotationItem("DMS",
          "JoinColumnReferencedNames");
      List<String> joinRefList = IdPropertyUtil
          .getNamesFromString(joinRefNamesStr);
      if (columnList.size() > 0) {
        if (addcomma)
          collectionAnnotation.append(",\n\t\t");
        collectionAnnotation.append("joinColumns = {\n\t");

        // These join columns are never read-only, unique or required, so each entry has only a
        // name and an optional referencedColumnName.
        addJoinColumnAnnotations(columnList, joinRefList, collectionAnnotation,
            false, false, false);
        collectionAnnotation.append("\n\t}");
      }
      collectionAnnotation.append(')');
      // If no attribute was written the table annotation is just @CollectionTable() and is
      // dropped; otherwise it goes on a new indented line.
      if (collectionAnnotation.indexOf("()") == -1)
        sb.append("\n    ").append(collectionAnnotation);
      return sb.toString();
    }
    return "";
  }

  /** JPA2.0: Get GeneratedValue annotation to be used for this property */
  public String getGeneratedAnnotation(DataProperty property) {
    // Strategy matching ignores case; an unknown or missing strategy adds nothing, and with no
    // generator either the result is @GeneratedValue().
    StringBuilder sb = new StringBuilder();
    sb.append("@GeneratedValue(");

    String strategy = property.getAnnotationItem("DMS", "strategy");
    if (strategy != null) {
      if (strategy.equalsIgnoreCase("sequence"))
        sb.append("strategy=GenerationType.SEQUENCE");
      else if (strategy.equalsIgnoreCase("table"))
        sb.append("strategy=GenerationType.TABLE");
      else if (strategy.equalsIgnoreCase("identity"))
        sb.append("strategy=GenerationType.IDENTITY");
      else if (strategy.equalsIgnoreCase("auto"))
        sb.append("strategy=GenerationType.AUTO");
    }

    String generator = property.getAnnotationItem("DMS", "generator");
    if (generator != null) {
      // A trailing '(' means no strategy was written, so no comma; strategy sequence with
      // generator SEQ_GEN gives @GeneratedValue(strategy=GenerationType.SEQUENCE,
      // generator="SEQ_GEN").
      if (sb.charAt(sb.length() - 1) != '(')
        sb.append(", ");
      sb.append("generator=\"").append(generator).append("\"");
    }

    sb.append(')');
    return sb.toString();
  }

  /**
   * Format function/service arguments.
   * 
   * @param function
   *          who's parameters need to be formatted
   * @param surroundByQuotes
   *          Surround parameter names by quotes
   * @param paramHandling
   *          Unused parameter currently
   * @return Formatted parameter names
   */
  public String getServiceArgs(FunctionType function,
      boolean surroundByQuotes, String paramHandling) {
    // Names are joined with a bare comma and no space, so parameters a and b give a,b, or "a","b"
    // when quoted. The count comes from getParameterTypes and the names by index from
    // getParameterName, so both must list parameters in the same order.
    StringBuffer commaSepServiceArgs = new StringBuffer();
    for (int i = 0; i < function.getParameterTypes().size(); i++) {
      if (i != 0)
        commaSepServiceArgs.append(',');
      if (surroundByQuotes)
        commaSepServiceArgs.append('"');
      commaSepServiceArgs.append(function.getParameterName(i));
      if (surroundByQuotes)
        commaSepServiceArgs.append('"');
    }
    return commaSepServiceArgs.toString();
  }

  public Collection<String> getAnnotationForAssociations(
      DataProperty dataProperty, Entity entity) {
    // A property whose leaf type is not a persistent entity gets an empty list.
    ArrayList<String> annotationList = new ArrayList<String>();

    if (dataProperty.getType().getLeafType().isPersistentEntity()) {
      StringBuilder sb = new StringBuilder();
      
      AssociationCardinality associationCardinality =
        dataProperty.getAssociationCardinality();
      if (associationCardinality
          .equals(AssociationCardinality.ONE_TO_ONE)) {
        // Inside a composite id a one-to-one is written as @ManyToOne.
        if (partOfMultiId(dataProperty, entity))
          sb.append("@ManyToOne");
        else
          sb.append("@OneToOne");
      } else if (associationCardinality
          .equals(AssociationCardinality.ONE_TO_MANY)) {
        // Likewise a one-to-many inside a composite id is written as @ManyToMany.
        if (partOfMultiId(dataProperty, entity))
          sb.append("@ManyToMany");
        else
          sb.append("@OneToMany");
      } else if (associationCardinality
          .equals(AssociationCardinality.MANY_TO_ONE)) {
        sb.append("@ManyToOne");
      } else if (associationCardinality
          .equals(AssociationCardinality.MANY_TO_MANY)) {
        sb.append("@ManyToMany");
      }

      // Attributes, join mappings and fetch mode are added only when one of the four cardinalities
      // chose a relationship annotation.
      if (sb.length() > 0) {
        if (dataProperty.getMappedByProperty() == null) {
          // If this is the association owner then add the attributes for it:
          // fetch, target entity and optional.
          String associationAttrs = addOwnerAssociationAttributes(dataProperty);
          sb.append(associationAttrs);
          addJoinColumnAnnotation(dataProperty, annotationList, entity);
        } else {
          // This is not the owning association, just add a mappedBy attribute.
          sb.append(addMappedByAssociationAttributes(dataProperty));
        }
        // add Hibernate FetchMode.SUBSELECT if needed
        addHibernateFetchModeIfNeeded(dataProperty, annotationList);
      }
      // Added last, so any @JoinTable, @JoinColumn(s), ForeignKey and Fetch entries come before
      // the relationship annotation in the list.
      annotationList.add(sb.toString());
    }
    return annotationList;
  }

  /**
   * Reads the IdGenerator group; type Sequence or Table, in any case, picks a builder, and any
   * other or missing type returns an empty string.
   */
  public String getGeneratorAnnotation(Entity entity) {
    String genType = entity.getAnnotationItem("IdGenerator", "type");
    if ("Sequence".equalsIgnoreCase(genType))
      return createSequenceGeneratorAnnotation(entity
          .getAnnotationGroup("IdGenerator"));
    else if ("Table".equalsIgnoreCase(genType))
      return createTableGeneratorAnnotation(entity
          .getAnnotationGroup("IdGenerator"));
    return "";
  }

  private String createSequenceGeneratorAnnotation(
      Map<String, String> group) {
    // name is mandatory; without it no generator annotation is produced at all.
    String name = group.get("name");
    if (name == null)
      return "";
    // Attributes follow a fixed order, values are trimmed, numbers stay unquoted and text is
    // quoted; name seq with allocationSize 10 gives @SequenceGenerator(name="seq",
    // allocationSize=10).
    StringBuffer sb = new StringBuffer(100);
    sb.append("@SequenceGenerator(").append("name").append(EQUALS_QUOTE).
        append(name).append('\"');
    String val = group.get("allocationSize");
    if (val != null)
      sb.append(", ").append("allocationSize").append('=').append(val.trim());
    val = group.get("initialValue");
    if (val != null)
      sb.append(", ").append("initialValue").append('=').append(val.trim());
    val = group.get("sequenceName");
    if (val != null)
      sb.append(", ").append("sequenceName").append(EQUALS_QUOTE).
          append(val.trim()).append('\"');
    sb.append(')');
    return sb.toString();
  }

  /**
   * Same pattern as the sequence builder, with more optional attributes; numeric ones are unquoted
   * and the rest quoted.
   */
  private String createTableGeneratorAnnotation(Map<String, String> group) {
    String name = group.get("name");
    if (name == null)
      return "";
    StringBuffer sb = new StringBuffer(100);
    sb.append("@TableGenerator(").append("name").append(EQUALS_QUOTE).append(
        name).append('\"');
    String val = group.get("allocationSize");
    if (val != null)
      sb.append(", ").append("allocationSize").append('=').append(val.trim());
    val = group.get("catalog");
    if (val != null)
      sb.append(", ").append("catalog").append(EQUALS_QUOTE).
          append(val.trim()).append('\"');
    val = group.get("initialValue");
    if (val != null)
      sb.append(", ").append("initialValue").append('=').append(val.trim());
    val = group.get("pkColumnName");
    if (val != null)
      sb.append(", ").append("pkColumnName").append(EQUALS_QUOTE).append(
          val.trim()).append('\"');
    val = group.get("pkColumnValue");
    if (val != null)
      sb.append(", ").append("pkColumnValue").append(EQUALS_QUOTE).append(
          val.trim()).append('\"');

    val = group.get("schema");
    if (val != null)
      sb.append(", ").append("schema").append(EQUALS_QUOTE).append(
          val.trim()).append('\"');

    val = group.get("table");
    if (val != null)
      sb.append(", ").append("table").append(EQUALS_QUOTE).append(
          val.trim()).append('\"');

    val = group.get("valueColumnName");
    if (val != null)
      sb.append(", ").append("valueColumnName").append(EQUALS_QUOTE).append(
          val.trim()).append('\"');

    // A comma-separated list; "a, b" becomes uniqueConstraints = @UniqueConstraint( columnNames =
    // {"a", "b"} ).
    val = group.get("uniqueConstraints");
    if (val != null) {
      sb.append(", uniqueConstraints = @UniqueConstraint( columnNames = {");
      String[] columnNames = val.split(",");
      for (int i = 0; i < columnNames.length; i++) {
        String columnName = columnNames[i].trim();
        sb.append('\"').append(columnName).append('\"');
        if (i < columnNames.length - 1)
          sb.append(", ");
      }
      sb.append("} )");
    }

    sb.append(')');
    return sb.toString();
  }

  /**
   * True only for id properties where this entity or the referenced entity has several id
   * properties. The cast assumes the leaf type is an Entity; for a non-id property the && stops
   * before reaching it.
   */
  protected boolean partOfMultiId(DataProperty dataProperty, Entity entity) {
    boolean multiIdEntity = false;
    if (dataProperty.isId()
        && (entity.getIdProperties().size() > 1 || 
            ((Entity)dataProperty.getType().getLeafType())
            .getIdProperties().size() > 1)) {
      multiIdEntity = true;
    }
    return multiIdEntity;
  }

  /**
   * Owner attributes in the order fetch, targetEntity, optional, e.g. (fetch=FetchType.LAZY,
   * targetEntity=Order.class, optional=false); fetch is always first, so only the later parts
   * start with a comma.
   */
  private String addOwnerAssociationAttributes(DataProperty dataProperty) {
    StringBuilder sb = new StringBuilder();
    sb.append('(');
    sb.append(addFetchTypeAttribute(dataProperty));
    sb.append(addTargetEntityAttribute(dataProperty));
    sb.append(addOptionalAttribute(dataProperty));
    sb.append(')');
    return sb.toString();
  }

  private String addFetchTypeAttribute(DataProperty dataProperty) {
    // IdPropertyUtil decides laziness; the attribute is always written out, never left to the JPA
    // default.
    boolean lazy = IdPropertyUtil.useLazyFetch(dataProperty);
    return lazy ? "fetch=FetchType.LAZY" : "fetch=FetchType.EAGER";
  }

  private String addTargetEntityAttribute(DataProperty dataProperty) {
    String result = "";
    // Only collection types get targetEntity, built with typeHelper rather than the fully
    // qualified helper.
    if (dataProperty.getType().isCollectionType()) {
      String targetEntityType = typeHelper.formatBoxed(
          dataProperty.getType().getLeafType());
      result = ", targetEntity=" + targetEntityType + ".class";
    }
    return result;
  }

  private String addOptionalAttribute(DataProperty dataProperty) {
    String result = "";
    AssociationCardinality cardinality = dataProperty.getAssociationCardinality();
    // Id associations never get optional, and neither do ONE_TO_MANY or MANY_TO_MANY ones.
    if ((cardinality == AssociationCardinality.MANY_TO_ONE ||
        cardinality == AssociationCardinality.ONE_TO_ONE)
        && !dataProperty.isId()) {
      // These associations are optional by default.
      if (!dataProperty.isOptional())
        result = ", optional=false";
    }
    return result;
  }

  private void addJoinColumnAnnotation(DataProperty dataProperty,
      Collection<String> annotationList, Entity entity) {
    boolean unique = isPropertyUnique(dataProperty);
    boolean required = isPropertyRequired(dataProperty);

    List<String> joinColumns = IdPropertyUtil.prepareJoinColumns(dataProperty, entity);
    List<String> joinRefNames =
        IdPropertyUtil.prepareJoinColumnReferences(dataProperty);
    List<String> invJoinRefNames =
        IdPropertyUtil.prepareInverseJoinColumnReferences(dataProperty);

    // Create a join table if needed
    String joinTable = IdPropertyUtil.getJoinTableName(dataProperty, entity);
    if (joinTable != null) {
      StringBuilder joinTableAnnotation = new StringBuilder();
      joinTableAnnotation.append("@JoinTable(name=\"").append(joinTable)
          .append("\"");

      if (joinColumns.size() > 0) {
        joinTableAnnotation.append(", joinColumns = {\n\t");
        // Join table columns are never read-only, but unique and required pass through to both
        // sides.
        addJoinColumnAnnotations(joinColumns, joinRefNames, joinTableAnnotation,
            false, unique, required);
        joinTableAnnotation.append("\n\t}");
      }

      List<String> inverseJoinColumns = IdPropertyUtil
          .prepareInverseJoinColumns(dataProperty);
      if (inverseJoinColumns.size() > 0) {
        joinTableAnnotation.append(", inverseJoinColumns = {\n\t");
        addJoinColumnAnnotations(inverseJoinColumns, invJoinRefNames,
            joinTableAnnotation, false, unique, required);
        joinTableAnnotation.append("\n\t}");
      }

      joinTableAnnotation.append(')');
      annotationList.add(joinTableAnnotation.toString());
    } else if (joinColumns.size() > 1) {
      StringBuilder joinColumnsAnnotation = new StringBuilder("@JoinColumns({\n\t");
      // For an id association the columns are written with insertable=false and updatable=false,
      // as readOnly is taken from isId.
      addJoinColumnAnnotations(joinColumns, joinRefNames,
          joinColumnsAnnotation, dataProperty.isId(), unique, required);
      joinColumnsAnnotation.append("\n\t})");
      annotationList.add(joinColumnsAnnotation.toString());
    } else if (joinColumns.size() == 1) {
      StringBuilder joinColumnAnnotation = new StringBuilder();
      addJoinColumnAnnotations(joinColumns, joinRefNames,
          joinColumnAnnotation, dataProperty.isId(), unique, required);
      // trim strips the four-space indent addJoinColumnAnnotations puts before each entry, since a
      // lone @JoinColumn needs no indent.
      annotationList.add(joinColumnAnnotation.toString().trim());
    } else if (!dataProperty.isId() && (required ||
        dataProperty.getAssociationCardinality() ==
        AssociationCardinality.ONE_TO_ONE)) {
      // A required one-to-one yields @JoinColumn(nullable=false, unique=true).
      StringBuilder joinColumnAnnotation = new StringBuilder("@JoinColumn(");
      if (required)
        joinColumnAnnotation.append("nullable=false");
      if (dataProperty.getAssociationCardinality() ==
          AssociationCardinality.ONE_TO_ONE) {
        if (required)
          joinColumnAnnotation.append(", ");
        joinColumnAnnotation.append("unique=true");
      }
      joinColumnAnnotation.append(')');
      annotationList.add(joinColumnAnnotation.toString());
    }

    // Added whichever branch ran, even when no join annotation was produced.
    String foreignKeyAnnotation = addForeignKeyNameAnnotation(dataProperty, entity);
    annotationList.add(foreignKeyAnnotation);
  }

  /**
   * Like the unique rule in getColumnAnnotation but without isUnique: only a non-id one-to-one
   * counts.
   */
  private boolean isPropertyUnique(DataProperty dataProperty) {
    return !dataProperty.isId() &&
    dataProperty.getAssociationCardinality() ==
      AssociationCardinality.ONE_TO_ONE;
  }

  private String addForeignKeyNameAnnotation(DataProperty dataProperty,
      Entity entity) {
    StringBuilder foreign =
      new StringBuilder("@org.hibernate.annotations.ForeignKey(");
    String key = IdPropertyUtil.generateForeignKeyName(entity, dataProperty);
    foreign.append("name=\"").append(key).append('\"');
    // Only many-to-many also gets inverseName, from IdPropertyUtil.
    if (dataProperty.getAssociationCardinality().
        equals(AssociationCardinality.MANY_TO_MANY)) {
      String inverse =
        IdPropertyUtil.generateInverseForeignKeyName(entity, dataProperty);
      foreign.append(", inverseName=\"").append(inverse).append('\"');
    }
    foreign.append(')');
    return foreign.toString();
  }

  private void addJoinColumnAnnotations(List<String> joinColumns,
      List<String> refColumns, StringBuilder stringBuffer, boolean readOnly,
      boolean unique, boolean required) {
    // Entries are separated by a comma, newline and tab, and each starts with four spaces.
    // Referenced names pair by index; extra columns beyond the referenced list get no
    // referencedColumnName, and a null list omits them all. Columns A and B with references X give
    // @JoinColumn(name="A", referencedColumnName="X") and @JoinColumn(name="B").
    for (int jc = 0; jc < joinColumns.size(); jc++) {
      if (jc > 0)
        stringBuffer.append(",\n\t");

      String jcName = joinColumns.get(jc);
      StringBuilder jcAnnotation = new StringBuilder("    @JoinColumn(");
      jcAnnotation.append("name=\"").append(jcName).append('\"');
      if (refColumns != null) {
        if (jc < refColumns.size())
          jcAnnotation.append(", referencedColumnName=\"").
              append(refColumns.get(jc)).append('\"');
      }
      if (readOnly) {
        jcAnnotation.append(", insertable=false"); 
        jcAnnotation.append(", updatable=false");
      }
      if (unique) {
        jcAnnotation.append(", unique=true"); 
      }
      if (required) {
        jcAnnotation.append(", nullable=false");
      }
      jcAnnotation.append(')');

      stringBuffer.append(jcAnnotation.toString());
    }
  }

  /**
   * MANY_TO_ONE gets an empty string, leaving the relationship annotation bare; others get fetch,
   * optional, targetEntity and mappedBy with the owning property's name, optional coming before
   * targetEntity unlike the owner side.
   */
  private String addMappedByAssociationAttributes(DataProperty dataProperty) {
    StringBuilder sb = new StringBuilder();
    if (!dataProperty.getAssociationCardinality().
        equals(AssociationCardinality.MANY_TO_ONE)) {
      sb.append('(');

      sb.append(addFetchTypeAttribute(dataProperty));
      sb.append(addOptionalAttribute(dataProperty));
      sb.append(addTargetEntityAttribute(dataProperty));
      Property reflectedProperty =   dataProperty.getMappedByProperty();
      sb.append(", mappedBy=\"").append(reflectedProperty.getName()).append('"');
      sb.append(')');
    }
    return sb.toString();
  }

  private void addHibernateFetchModeIfNeeded(DataProperty dataProperty,
      Collection<String> annotations) {
    // SUBSELECT is added only for eager ONE_TO_MANY or MANY_TO_MANY associations; lazy and
    // single-valued ones get nothing.
    boolean eager = !IdPropertyUtil.useLazyFetch(dataProperty);

   
    if (eager && (dataProperty.getAssociationCardinality().
        equals(AssociationCardinality.ONE_TO_MANY) ||
        dataProperty.getAssociationCardinality().
        equals(AssociationCardinality.MANY_TO_MANY))) { 
      annotations.add(
    "@org.hibernate.annotations.Fetch(value=org.hibernate.annotations." +
    "FetchMode.SUBSELECT)  // Hibernate bug HHH-1718");
    }
  }

  /**
   * Checks if we need to generate a Java interface and a class that implements
   * it for a service
   * 
   * @param model
   *          The data model
   * @param service
   *          The service to be checked
   * @return true if a Java interface and an implementation class are to be
   *         generated for the service; false otherwise
   */
  public static boolean isCodeGenNeededForService(Model model, Service service) {
    // AnnotationsUtil looks up the annotation on the service or the model; parseBoolean treats
    // null and anything but a case-insensitive "true" as false.
    String generateServiceClasses = AnnotationsUtil
        .getAnnotationFromDefinitionOrModel(model, service, "JavaGeneration",
            "GenerateServiceClasses");
    return Boolean.parseBoolean(generateServiceClasses);
  }

  /**
   * Cleanse the name so that it's a valid Java name
   * 
   * @param nameToCheck
   * @return The validated name
   */
  public static String getValidJavaName(String nameToCheck) {
    // Precondition: the name is non-empty, since subSequence(0, 1) throws
    // StringIndexOutOfBoundsException otherwise. A non-letter first character gets A_ prepended,
    // then each invalid character becomes an underscore, so "1st-item" becomes "A_1st_item".
    // Replacements swap one character for one, so the length stays fixed within the loop.
    StringBuilder result = new StringBuilder(nameToCheck);
    // First character must be A-Z or a-z
    if (!CHARS.contains(result.subSequence(0, 1))) {
      result.insert(0, "A_");
    }
    for (int i = 0; i < result.length(); i++) {
      if (!VALID.contains(result.subSequence(i, i + 1)))
        result.replace(i, i + 1, "_");
    }
    return result.toString();
  }
  
  /**
   * Get the properties for a view that should be passed into the constructor.
   * 
   * @param view
   *          The view for which to get the properties.
   * @return List of properties.
   */
  public List<SourceProperty> getConstructorProperties(View view) {
    // Collection-typed source properties are left out; the view's order is kept.
    ArrayList<SourceProperty> propList = new ArrayList<SourceProperty>();
    for (SourceProperty prop : view.getSourceProperties()) {
      if (!prop.getType().isCollectionType())
        propList.add(prop);
    }
    return propList;
  }
  
  /**
   * If a function name is a match for one of these then we need to change the function name
   * to avoid conflicting with generated methods.
   * 
   * @return List of method names with an entity token.
   */
  public static List<String> getPossibleHelperMethodNamesWithTokens() {
    // {0} is a MessageFormat placeholder for an entity name, so for entity Order _get{0} gives
    // _getOrder and _getAll{0}s gives _getAllOrders.
    List<String> result = new ArrayList<String>();
    result.add("_update{0}");
    result.add("_get{0}");
    result.add("_getAll{0}s");
    result.add("_create{0}");
    result.add("_delete{0}");
    result.add("_delete{0}WithId");
    return result;
  }
  
  /**
   * Get the parameter types for the helper method name.
   * 
   * @param methodNameWithToken
   * @param entity
   * @return The parameter type expressions of the helper method
   */
  private static List<String> getParameterTypesForMethod(String methodNameWithToken, Entity entity) {
    // The expressions are compared as exact strings with Parameter type expressions; update,
    // create and delete expect the entity name, get and deleteWithId the map expression, and
    // getAll none.
    List<String> result = new ArrayList<String>();
    if ("_update{0}".equals(methodNameWithToken))
      result.add(entity.getName());
    else if ("_get{0}".equals(methodNameWithToken))
      result.add("Map<String, ?");
    else if ("_getAll{0}s".equals(methodNameWithToken)) {
      // No parameters.
    } else if ("_create{0}".equals(methodNameWithToken))
      result.add(entity.getName());
    else if("_delete{0}".equals(methodNameWithToken))
      result.add(entity.getName());
    else if("_delete{0}WithId".equals(methodNameWithToken))
      result.add("Map<String, ?");
    return result;
  }
  
  /**
   * Does this function conflict with a generated helper method name?
   * 
   * @param function
   * @return true if it does.
   */
  public static boolean matchesGeneratedHelperMethodName(Function function) {
    boolean result = false;
    // The leading underscore lets the function name compare against the helper patterns, which all
    // start with one.
    String functionNameToMatch = "_" + function.getName();
    List<String> possibleMethodNames = getPossibleHelperMethodNamesWithTokens();
    // Only entities referenced by the function are tried, and every pattern is formatted with each
    // entity's name.
    for (Entity entity : getReferencedEntitiesForFunction(function, true)) {
      for (String functionName : possibleMethodNames) {
        if (functionNameToMatch.equals(MessageFormat.format(functionName, entity.getName())))
        { 
          // Check parameter signatures too.
          List<String> sig = getParameterTypesForMethod(functionName, entity);
          List<Parameter> params = function.getParameters();
          // A name match is a conflict only when the parameter count and each type expression
          // match as well; update taking one Order parameter conflicts with _updateOrder, but
          // update with no parameters does not.
          if (sig.size() == params.size()) {
            boolean didMatch = true;
            for (int i=0; i<sig.size(); i++) {
              if (!params.get(i).getType().getExpression().equals(sig.get(i))) {
                didMatch = false;
                break;
              }
            }
            if (didMatch) {
              result = true;
              break;
            }
          } 
        }
      }
      // Stops at the first conflicting entity, since the inner break only leaves the pattern loop.
      if (result) break;
    }
    return result;
  }
  
  /**
   * Get the parameters from the signature.
   * 
   * @param function
   * @return Parameters as a String suitable for passing into another method. 
   */
  public static String getParameterNamesFromFunctionSignature(Function function) {
    // Joins names with ", " in declaration order, so a and b give "a, b" and no parameters give an
    // empty string; getServiceArgs joins without the space.
    StringBuilder result = new StringBuilder();
    for (Parameter param : function.getParameters()) {
      if (result.length() > 0)
        result.append(", ");
      result.append(param.getName());
    }
    return result.toString();
  }
}
