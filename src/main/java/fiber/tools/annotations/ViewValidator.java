package fiber.tools.annotations;

import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Filter;
import fiber.core.api.term.Coercion;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.api.view.Source;
import fiber.core.api.view.SourceProperty;
import fiber.core.api.view.View;
import fiber.core.impl.AbstractAnnotationValidator;
import fiber.core.impl.service.StandardFunctionsService;
import fiber.core.impl.term.FunctionReferenceCollector;
import fiber.core.impl.term.PropertyReferenceCollector;
import fiber.core.impl.type.base.FloatTypeImpl;
import fiber.core.impl.type.base.IntegerTypeImpl;
import fiber.core.impl.type.base.LongTypeImpl;
import fiber.gen.filter.view.QueryStructure;
import fiber.gen.filter.view.QueryStructureBuilder;

import java.util.Set;

/**
 * This validator checks only views whose ServerType is LCDS or LCDS-introspected; every other
 * view, source and source property passes unchecked. Each visit brackets its checks with
 * pushErrorCount/popErrorCount and returns true only if no error was added in between.
 */
public class ViewValidator extends AbstractAnnotationValidator
{
   /**
    * getId returns this value unchanged, so changing it changes how this validator is identified.
    */
   public static final String ID = "fiber.tools.annotations.ClientSideValidator"; 

   /**
    * This holds the result for the most recently visited view. visitSource and visitSourceProperty
    * act on it, so they depend on being visited after their own view.
    */
   private boolean currentViewIsLCDS = false;
   /**
    * This is set in visitModel. checkQueryStructure dereferences it whenever the view has no
    * QueryGeneratorClass, so visitModel must run before any view.
    */
   private Model model;
   
   @Override
   public String getId()
   {
      return ID;
   }

   @Override
   public boolean visitModel(Model model)
   {
      this.model = model;
      return true;
   }
   
   @Override
   public boolean visitView(View view)
   {
      // Only check LCDS views
      currentViewIsLCDS = isLCDSManaged(view);
      
      buildContext.pushErrorCount();

      // check for pass-through JPQL filters
      if (currentViewIsLCDS)
      {
         warnAboutPassthroughFilters(view);
      
         // as source property names are allowed upper case, we run our own property use and ambiguity check, rather rely on client build.
         checkQueryStructure(view);
      }
      
      return (0 == buildContext.popErrorCount());
   }

   @Override
   public boolean visitSource(Source source)
   {
      if (currentViewIsLCDS)
      {
         buildContext.pushErrorCount();
         
         if (source.getType().isEntity())
         {
            // The required association(source in entityView) will be loaded only when the view is filled, so we do not compare the
            // LCDS annotations for the views, only validate if a view source is a persistent LCDS entity. 
            Entity sourceEntity = (Entity)source.getType();
            // An entity source fails if it is either not persistent or not LCDS managed.
            if (!sourceEntity.isPersistentEntity() || !isLCDSManaged(sourceEntity))
            {
               buildContext.error(source.getLocation(), 
                     "Source \"{0}\" must be a persistent Data Service managed entity",
                     new Object[] { source.getName() });
            }
         }
         // or check that built-in type is valid
         else if (!source.getType().isStructuredType()) {
            // Among built-in types, only opaque is rejected.
            if(resolver.getBaseTypes().getOpaqueType().equals(source.getType())){  
               buildContext.error(source.getLocation(), "Source \"{0}\" cannot be of opaque type",
                new Object[] { source.getName() });
            }        
         }
         else
         {
            // This branch is reached by a structured type that is not an entity.
            buildContext.error(source.getLocation(), 
                  "Source \"{0}\" must be a persistent Data Service managed entity or a built in type",
                  new Object[] { source.getName() });
         }

         return (0 == buildContext.popErrorCount());
      }
      
      return true; // only check LCDS views
   }
   
   /**
    * @param type
    * @return true if LCDS managed. For a source entity/view, it is possible to have a model
    *         level annotation as a server type, the default server type could be LCDS or
    *         not. For entities, when we generate the model, we always set the server type
    *         to LCDS. For views, when we generate the model, we don't set the server type
    *         even if we have an LCDS source.
    */
   protected boolean isLCDSManaged(StructuredType type)
   {
      String serverType = type.getAnnotationItem(ServerAnnotationConstants.ANNOT_SERVER_PROPS, ServerAnnotationConstants.ANNOT_SERVER_TYPE);
      
      // Calling equals on the constant keeps a missing annotation (null) from throwing; it simply
      // counts as not managed.
      return (ServerAnnotationConstants.ANNOT_SERVER_LCDS.equals(serverType) || ServerAnnotationConstants.ANNOT_SERVER_LCDS_INTROSPECTED.equals(serverType));
   }
   
   public boolean visitSourceProperty(SourceProperty sourceProperty)
   {
      if (currentViewIsLCDS)
      {
         buildContext.pushErrorCount();
         
         // check if source property refers to a derived property.
         
         Set <PropertyReference> prefs = new PropertyReferenceCollector().collect(sourceProperty.getSourceTerm());
         for (PropertyReference pRef : prefs)
         {
            if (pRef.getProperty().isDerived())
            {
               buildContext.error(sourceProperty.getLocation(), "source property \"{0}\" must not refer to a derived property", new Object[]
                  { sourceProperty.getName() });
               // Only one error is reported per source property, however many derived properties
               // it refers to.
               break;
            }
         }
         
         validatePrimitiveCollection(sourceProperty);
         
         // the declared type is only checked when no function check applies.
         
         boolean allGood = true;
         
         //  check for functions
         Set <FunctionReference> funcRefs = new FunctionReferenceCollector().collect(sourceProperty.getSourceTerm());
         for (FunctionReference reference : funcRefs)
         {
            // Using &= rather than && lets both checks run for every function so each can report
            // its own error. Any size, count or collectionSum reference sets allGood to false,
            // even when the type is correct.
            allGood &= validateSizeOrCount(sourceProperty, reference);
            allGood &= validateCollectionSum(sourceProperty, reference);
         }
         
         // The declared-type check is skipped whenever a size, count or collectionSum function
         // appears, because those functions already fix the required type.
         if (allGood)
         {
            validateDeclaredType(sourceProperty);
         }
         
         return (0 == buildContext.popErrorCount());
      }
      return true;    
   }

   private void warnAboutPassthroughFilters(View view)
   {
      // check for pass-through JPQL filters
      boolean hasPassthroughFilters = false;
      // Only declared filters are inspected, and one pass-through filter is enough to trigger the
      // warning. The result is a warning, not an error, so the view's return value is unaffected.
      for (Filter filter : view.getFilters(Filter.Kind.DECLARED))
      {
         if (filter.isPassthrough())
         {
            hasPassthroughFilters = true;
            break;
         }
      }
      if(hasPassthroughFilters)
      {
         buildContext.warn(view.getLocation(), "View \"{0}\" contains pass-through JPQL filters. Data returned from the pass-through query must agree with the structure of the view, as defined in its source properties."+
               "DataService runtime behavior is unspecified if two fills/filters on the same destination return different data for an item with the same id.",
               new Object[] { view.getName() });
      }
   }
   
   private void checkQueryStructure(View view)
   {
      String generatorClass = view.getAnnotationItem(ServerAnnotationConstants.DMS_ANNOTATION_GROUP, ServerAnnotationConstants.QUERY_GENERATOR);
      if (generatorClass == null)
      {
         // A view-level generator overrides the model-level one.
         generatorClass = model.getAnnotationItem(ServerAnnotationConstants.DMS_ANNOTATION_GROUP, ServerAnnotationConstants.VIEW_QUERY_GENERATOR);      
      }  
      
      if (generatorClass == null)
      {
      
         QueryStructureBuilder builder = new QueryStructureBuilder(new QueryStructure(), view);
         try
         {
            builder.build();
         }
         //this is not our ordinary exception, but we needed to bridge to current Exception interface.
         catch (RuntimeException e)
         {
            // This error carries no location, and the exception message is used as the message
            // text with no arguments.
            buildContext.error(e.getMessage(), new Object[0]);
         }
      }
   }

   /**
    * Flag size() and count() functions.
    * 
    * The JPQL implementation returns long for size() and count().
    * For impl=JPA
    * type:		assoc
    * return type:   long      
    * 
    * @return false if the function is size() or count(), true otherwise
    */
   private boolean validateSizeOrCount(SourceProperty sourceProperty, FunctionReference reference)
   {      
      if (reference.getFunction().equals(StandardFunctionsService.SIZE) || reference.getFunction().equals(StandardFunctionsService.COUNT))
      {
         // This is an exact type match: integer, double or any other type is reported. The method
         // returns false either way.
         if (!sourceProperty.getType().equals(LongTypeImpl.getInstance()))
         {
            buildContext.error(sourceProperty.getLocation(), "source property \"{0}\" must be type long as it uses the {1}() function and the JPQL implementation returns long for this function",
                  new Object[]
                  {sourceProperty.getName(), reference.getFunction().getName() });
         }
         
         return false;
      }      
      return true;
   }

   /**
    * 
    * For impl=JPA
    * type:		numeric
    * return type:   long or double
    * 
    * For JPA, entityService, sum() is a CollectionSum which returns type long for integers, and type double for floating point
    */
   private boolean validateCollectionSum(SourceProperty sourceProperty, FunctionReference reference)
   {
      // For impl=JPA, entityService, sum() is a CollectionSum which returns type long for integers 
      if (reference.getFunction().equals(StandardFunctionsService.COLLECTIONSUM))
      {
         // .sum() is a collectionSum and expects long or double.
         
         if (sourceProperty.getType().equals(IntegerTypeImpl.getInstance()))
         {
            // Only integer and float are reported here. Other declared types pass this check,
            // though the method still returns false.
            buildContext.error(sourceProperty.getLocation(), "source property \"{0}\" must be type long as it uses the collectionSum() function and the JPQL implementation of this function returns long, even with integer collection values",
                  new Object[]
                  {sourceProperty.getName() });           
         }
         
         if (sourceProperty.getType().equals(FloatTypeImpl.getInstance()))
         {
            buildContext.error(sourceProperty.getLocation(), "source property \"{0}\" must be type double as it uses the collectionSum() function and the JPQL implementation of this function returns double, even with float collection values",
                  new Object[] { sourceProperty.getName() });
         }
         
         return false;
      }      
      return true;
   }

   /**
    * For any source property, the source term type is either primitive or entity.  In the case of a collection, it has to be a collection
    * of entities, a collection of a primitive type is not allowed. 
    */
   private void validatePrimitiveCollection(SourceProperty property)
   {
      // A collection passes only when its leaf type is an entity. For example, a collection of
      // strings is reported.
      if (property.getType().isCollectionType())
      {
         if (!property.getType().getLeafType().isEntity())
         {
            buildContext.error(property.getLocation(), "source property \"{0}\" has invalid collection type \"{1}\". Views can only support collections of entity types as association properties.", new Object[]
               { property.getName(), property.getType().getExpression() });
         }
      }
   }
   
   /*
    * check that the declared type of the source property is exactly what we return, even where
    * the source term is coerced to a compatible declared type.
    */
   private void validateDeclaredType(SourceProperty property)
   {
      // Only coerced source terms are checked; a term already of the declared type passes. The
      // comparison uses leaf types, so collection wrappers are ignored.
      if (property.getSourceTerm() instanceof Coercion)
      {
         Type t1 = ((Coercion)property.getSourceTerm()).getTerm().getType().getLeafType();
         Type t2 = property.getType().getLeafType();
         
         if (!t1.equals(t2))
         {
            // {1} is the source term's type, which is the type required; {2} is the declared type.
            // For example, an integer term declared as long reports "must be integer".
            buildContext.error(property.getLocation(), "source property \"{0}\" type must be \"{1}\". Type \"{2}\", while compatible, will make it impossible to populate a view java bean with data from the JPQL queries in this view, because the JPQL queries need a constructor with the exact types of the expressions in the view properties.", new Object[]
               { property.getName(), t1.getExpression(), t2.getExpression() });
         }
      }
   }
}
