package fiber.gen.java.bean;

import fiber.core.api.Model;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.gen.api.EntityGeneratorTask;
import fiber.gen.java.JavaClassGenerator;
import fiber.gen.java.utils.JavaGenerationUtils;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * <p>Code generator for creating JavaBean classes for entities.</p>
 * 
 * <b>Configuration and Execution</b>
 * 
 * <p>The current implementation will create separate JavaBean implementation classes, including
 * a super class, a child class, an id class and a BeanInfo class where needed.</p>
 * 
 * <p>Before each generation is attempted, the entity of the
 * instance must be set using {@link #setEntity(Entity)}.</p>
 * 
 * <p>After the entity has been set, this task delegates to instances of
 * {@link JavaClassGenerator} for performing the actual generation of data.</p>
 * 
 */
public class JavaBeanGenerator extends StructuredTypeBeanGeneratorTask implements EntityGeneratorTask
{
	/** 
	 * entity to be processed by JavaBeanGenerator
	 */
	protected Entity entity;

	/**
	 * Create a new instance with initial state.
	 * {@link #setModel}, {@link #setEntity}, {@link #setTemplatePath} and
	 * {@link #setOutputPath} must be called as a bare minimum before this task
	 * can perform a correct generation.
	 */
	public JavaBeanGenerator() {
		super();
	}
	
	/**
	 * Create a new instance for type which will be owned by
	 * <code>model</code>.
	 * 
	 * @param model owning model, cannot be <code>null</code>
	 * @param entity to be processed by this generator, cannot be <code>null</code> and
	 *            must be contained in <code>model</code>
	 */
	public JavaBeanGenerator(Model model, Entity entity) {
		this();
		this.model = model;
		this.entity = entity;
		// The entity is kept in two fields, here as Entity and in the base class as type. Both
		// must be set together, because validation checks type while generation uses entity.
		super.type = entity; 
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean generate(String path) {
		return generate(path, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean generate(String path, Set<String> outputFileSet) {
		validateStructuredType();
        // Rebuilt on every generate, so each run uses the model's current package settings.
        packageMap = JavaGenerationUtils.buildPackageMap(model, "JavaGeneration");
        Set<String> potentialFileSet = GenerationUtils.getFileSetForKeyName(getPotentiallyGeneratedFilesMap(), entity);
        Set<String> fileSet = GenerationUtils.getFileSetForKeyName(getGeneratedFilesMap(), entity);

        if (outputPath != null) {
            path = outputPath;
        }
        lastOutputPath = path;

        // Order: super bean, child bean, then the optional id and BeanInfo classes. The first
        // failure returns false at once. Paths already recorded stay in the maps, and
        // outputFileSet is not filled.
        JavaClassGenerator superBeanGenerator = getSuperBeanGenerator();
        if (!superBeanGenerator.generate(path)) {
            return false;
        }
        
        if (superBeanGenerator.getPotentialGeneratedFilePath() != null) {
        	potentialFileSet.add(superBeanGenerator.getPotentialGeneratedFilePath());
        }
        if (superBeanGenerator.getLastGeneratedFilePath() != null) {
        	fileSet.add(superBeanGenerator.getLastGeneratedFilePath());
        }

        JavaClassGenerator childBeanGenerator = getChildBeanGenerator();
        if (!childBeanGenerator.generate(path)) {
            return false;
        }

        if (childBeanGenerator.getPotentialGeneratedFilePath() != null) {
        	potentialFileSet.add(childBeanGenerator.getPotentialGeneratedFilePath());
        }
        if (childBeanGenerator.getLastGeneratedFilePath() != null) {
        	fileSet.add(childBeanGenerator.getLastGeneratedFilePath());
        }

        // Only persistent entities with a composite id get an id class; see generateIdClass.
        if (generateIdClass(entity)) {
            JavaClassGenerator idBeanGenerator = getIdBeanGenerator();
            if (!idBeanGenerator.generate(path)) {
                return false;
            }

	        if (idBeanGenerator.getPotentialGeneratedFilePath() != null) {
	        	potentialFileSet.add(idBeanGenerator.getPotentialGeneratedFilePath());
	        }
	        if (idBeanGenerator.getLastGeneratedFilePath() != null) {
	        	fileSet.add(idBeanGenerator.getLastGeneratedFilePath());
	        }
        }

        // Only needed when some data property name calls for BeanInfo; see generateBeanInfoClass.
        if (generateBeanInfoClass(entity)) {
            JavaClassGenerator beanInfoGenerator = getBeanInfoGenerator();
            if (!beanInfoGenerator.generate(path)) {
                return false;
            }

	        if (beanInfoGenerator.getPotentialGeneratedFilePath() != null) {
	        	potentialFileSet.add(beanInfoGenerator.getPotentialGeneratedFilePath());
	        }
	        if (beanInfoGenerator.getLastGeneratedFilePath() != null) {
	        	fileSet.add(beanInfoGenerator.getLastGeneratedFilePath());
	        }
        }

        if (outputFileSet != null) {
            GenerationUtils.flattenOutputMapIntoSet(getGeneratedFilesMap(), outputFileSet);
        }

        return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setEntity(Entity entity) {
		this.entity = entity;
		super.type = entity; 
		// Validates at once, so setModel must be called before setEntity.
		validateStructuredType();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setStructuredType(StructuredType type) {
		super.setStructuredType(type);
		// Only entity types update the entity field. For a non-entity, type changes but entity
		// keeps its previous value.
		if (type.isEntity()) {
			this.entity = (Entity) type;
		}
	}



	/**
	 * {@inheritDoc}
	 */
	public String[] getTemplateNames(boolean includeClassPackageInPath) {
		// All four template names are listed, whether or not an id or BeanInfo class would be
		// generated for a given entity.
		ArrayList<String> result = new ArrayList<String>();
        result.add(getSuperBeanGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getChildBeanGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getIdBeanGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getBeanInfoGenerator().getTemplateName(includeClassPackageInPath));
        return result.toArray(new String[result.size()]);
	}

	protected JavaClassGenerator getSuperBeanGenerator() {
        // packageMap is null until the first generate call.
        JavaClassGenerator gen = new SuperBeanGenerator(this.model, this.entity, this.packageMap, this.buildContext);
        gen.setTemplatePath(this.templatePath);
        for (Map.Entry<String, Object> me : contextVariables.entrySet()) {
            gen.addContextVariable(me.getKey(), me.getValue());
        }
        return gen;
    }

    protected JavaClassGenerator getChildBeanGenerator() {
        JavaClassGenerator gen = new ChildBeanGenerator(this.model, this.entity, this.packageMap, this.buildContext);
        gen.setTemplatePath(this.templatePath);
        for (Map.Entry<String, Object> me : contextVariables.entrySet()) {
            gen.addContextVariable(me.getKey(), me.getValue());
        }
        return gen;
    }

    protected JavaClassGenerator getBeanInfoGenerator() {
        JavaClassGenerator gen = new BeanInfoGenerator(this.model, this.entity, this.packageMap, this.buildContext);
        gen.setTemplatePath(this.templatePath);
        for (Map.Entry<String, Object> me : contextVariables.entrySet()) {
            gen.addContextVariable(me.getKey(), me.getValue());
        }
        return gen;
    }

    protected JavaClassGenerator getIdBeanGenerator() {
        JavaClassGenerator gen = new IdBeanGenerator(this.model, this.entity, this.packageMap, this.buildContext);
        gen.setTemplatePath(this.templatePath);
        for (Map.Entry<String, Object> me : contextVariables.entrySet()) {
            gen.addContextVariable(me.getKey(), me.getValue());
        }
        return gen;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateModelContainsType() {
		// The model is already known to be non-null here, because validateStructuredType checks it
		// before calling this method.
		if (this.entity == null) {
			throw new IllegalStateException("entity cannot be null");
		}
		Entity modelEntity = this.model.getEntity(this.entity.getName());
		if (modelEntity != null && modelEntity.equals(this.entity)) {
			return;
		}
		throw new IllegalArgumentException("model does not contain entity");
	}
	
	protected boolean generateIdClass(Entity item) {
		// Tests the entity field rather than item; the two are the same object when called from
		// generate.
		if (!entity.isPersistentEntity()) {
			return false;
		}
		
		// More than one id property always needs a composite id class.
		if (item.getIdProperties().size() > 1) {
			return true;
		}
		// With one id property, an id class is still needed when the id's leaf type is a
		// persistent entity with a composite id. A persistent entity with no id properties makes
		// next() throw NoSuchElementException.
		Type idType = item.getIdProperties().iterator().next().getType().getLeafType();
		if (idType.isPersistentEntity() && ((Entity)idType).getIdProperties().size() > 1) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * One data property that needs BeanInfo is enough. An entity with no data properties gets no
	 * BeanInfo class.
	 */
	protected boolean generateBeanInfoClass(Entity item) {
		Collection<DataProperty> propertyCollection = item.getDataProperties();
		for (DataProperty dataProperty : propertyCollection) {
			if (JavaGenerationUtils.requiresBeanInfo(dataProperty.getName())) {
				return true;
			}
		}
		return false;
	}
}
