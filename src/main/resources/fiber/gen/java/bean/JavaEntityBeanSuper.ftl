<#-- The generated part of an entity bean, rewritten on every run: one field, getter and setter
     per data property; for a persistent entity, JPA annotations on the getters. -->
<#assign className = util.formatSuperName(type.name)>
<#assign persistent = type.persistentEntity>
<#assign x = typeHelper.setUseGenerics(true)>
<#assign body>
/** Generated from the model and rewritten on every run; add your own code to ${type.name}. */
<#if persistent>
@MappedSuperclass
<#if util.getIdClassName(type)??>
@IdClass(${util.getIdClassName(type)}.class)
</#if>
</#if>
public class ${className} implements ${typeHelper.addImport("java.io.Serializable", false)} {
    private static final long serialVersionUID = 1L;
<#list type.dataProperties as p>
    private ${typeHelper.format(p.type)} ${util.formatMemberVariable(p.name)};
</#list>
<#list type.dataProperties as p>

<#if persistent>
<#if p.id>
    @Id
<#if p.getAnnotationItem("DMS", "strategy")?? || p.getAnnotationItem("DMS", "generator")??>
    ${util.getGeneratedAnnotation(p)}
<#if util.getGeneratorAnnotation(type)?has_content>
    ${util.getGeneratorAnnotation(type)}
</#if>
</#if>
</#if>
<#if p.version>
    @Version
</#if>
<#if p.type.leafType.persistentEntity>
<#list util.getAnnotationForAssociations(p, type)?reverse as a>
<#if a?has_content>
    ${a}
</#if>
</#list>
<#elseif p.type.leafType.structuredType>
    @Transient
<#elseif p.type.collectionType>
    ${util.getElementCollectionAnnotation(p)}
<#else>
    ${util.getColumnAnnotation(p)}
</#if>
<#if util.isTemporalType(p)>
    @Temporal(TemporalType.TIMESTAMP)
</#if>
<#if util.isLobType(p)>
    @Lob
</#if>
</#if>
    public ${typeHelper.format(p.type)} get${p.name?cap_first}() {
        return ${util.formatMemberVariable(p.name)};
    }

    public void set${p.name?cap_first}(${typeHelper.format(p.type)} ${p.name}) {
        ${util.formatMemberVariable(p.name)} = ${p.name};
    }
</#list>
}
</#assign>
package ${typeHelper.homePackage};

<#if persistent>
import javax.persistence.*;
</#if>
<#list typeHelper.imports?filter(i -> i?keep_before_last(".") != "java.lang") as i>
import ${i};
</#list>

${body}
