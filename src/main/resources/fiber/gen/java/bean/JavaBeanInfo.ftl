<#-- Names every data property with its accessors, for names such as "xName" whose accessors
     getXName and setXName the JavaBeans rules would map to "XName". -->
package ${typeHelper.homePackage};

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/** Names the properties of ${type.name} with their accessors. */
public class ${type.name}BeanInfo extends SimpleBeanInfo {
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            return new PropertyDescriptor[] {
<#list type.dataProperties as p>
                new PropertyDescriptor("${p.name}", ${type.name}.class, "get${p.name?cap_first}", "set${p.name?cap_first}")<#sep>,</#sep>
</#list>
            };
        } catch (IntrospectionException e) {
            return null;
        }
    }
}
