<#-- The editable entity bean, written once: add your own code here. -->
package ${typeHelper.homePackage};

<#if type.persistentEntity>
import javax.persistence.Entity;

@Entity
</#if>
public class ${type.name} extends ${util.formatSuperName(type.name)} {
    private static final long serialVersionUID = 1L;
}
