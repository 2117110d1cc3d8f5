<#-- The service implementation, written once: fill in each function. With -spring it is a Spring
     service bean. -->
<#assign x = typeHelper.setUseGenerics(true)>
<#assign body>
<#if springIntegration>
@${typeHelper.addImport("org.springframework.stereotype.Service", false)}
</#if>
public class ${service.name} extends ${util.formatSuperName(service.name)} {
<#list service.functions as fn>
<#assign returnType = typeHelper.format(fn.signature.returnType)>

    @Override
    public ${returnType} ${fn.name}${typeHelper.format(fn.signature)} {
        // TODO: implement ${fn.name}
<#if returnType != "void">
        return ${typeHelper.formatDefaultValue(fn.signature.returnType)};
</#if>
    }
</#list>
}
</#assign>
package ${typeHelper.homePackage};

<#list typeHelper.imports?filter(i -> i?keep_before_last(".") != "java.lang")>
<#items as i>
import ${i};
</#items>

</#list>
${body}
