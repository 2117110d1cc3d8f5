<#-- The managed-remoting service implementation, written once: each function calls the generated
     one; replace the calls with your own code. With -spring it is a Spring service bean. -->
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
        <#if returnType != "void">return </#if>super.${fn.name}${util.generateFunctionParamsToPassToSuper(fn)};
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
