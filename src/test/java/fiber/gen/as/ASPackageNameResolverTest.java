package fiber.gen.as;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;

import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.FmlModelPersistenceFactory;
import fiber.core.impl.LocationImpl;

public class ASPackageNameResolverTest {
    private static final String MODEL = "<model name='shop'>"
            + "<annotation name='ActionScriptGeneration'><item name='Package'>shop.vo</item></annotation>"
            + "<entity name='Customer'>"
            + "<annotation name='ActionScriptGeneration'><item name='Package'>shop.crm</item></annotation>"
            + "<id name='id' type='integer'/></entity>"
            + "<entity name='Order'><id name='id' type='integer'/><property name='customer' type='Customer'/></entity>"
            + "<service name='ShopService'/>"
            + "</model>";

    @Test
    public void packagesComeFromTheTypeThenTheModelAnnotation() {
        Model model = new FmlModelPersistenceFactory().newModelLoader()
                .loadModel(new StringReader(MODEL), new LocationImpl("shop.xml"), new BuildContextImpl());
        ActionScriptPackageNameResolver resolver = new ASPackageNameResolver();
        StructuredType customer = model.getStructuredType("Customer");
        StructuredType order = model.getStructuredType("Order");

        assertEquals("shop.crm", resolver.getPackage(model, customer));
        assertEquals("shop.crm.offline", resolver.getOfflineAdapterPackage(model, customer));
        assertEquals("shop.vo", resolver.getPackage(model, order));
        assertEquals("shop.vo.forms", resolver.getMDDPackage(model, order));
        assertEquals("shop.vo", resolver.getPackage(model, model.getService("ShopService")));
    }
}
