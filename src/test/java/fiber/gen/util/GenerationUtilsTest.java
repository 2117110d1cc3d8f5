/*
 * Loads a small inline model and checks the package maps GenerationUtils builds from its
 * annotations, for plain ActionScript, for Gravity and for Java, plus which entities count as
 * introspected. The model sets package defaults at model level and overrides them on single
 * entities, so each test can compare a type that has its own value with one that falls back.
 */
package fiber.gen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Map;

import org.junit.Test;

import fiber.core.api.Model;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.FmlModelPersistenceFactory;
import fiber.core.impl.LocationImpl;
import fiber.gen.as.ASPackageNameResolver;
import fiber.gen.as.gravity.GravityASPackageNameResolver;

/** Package maps and introspection, on a loaded model. */
public class GenerationUtilsTest {
    /**
     * Customer has its own ActionScript package and the LCDS server type, Order its own Java
     * package, Legacy a destination and a remote class; the model gives shop.vo and shop.domain as
     * the defaults.
     */
    private static final String MODEL = "<model name='shop'>"
            + "<annotation name='ActionScriptGeneration'><item name='Package'>shop.vo</item></annotation>"
            + "<annotation name='JavaGeneration'><item name='Package'>shop.domain</item></annotation>"
            + "<entity name='Customer'>"
            + "<annotation name='ActionScriptGeneration'><item name='Package'>shop.crm</item></annotation>"
            + "<annotation name='ServerProperties'><item name='ServerType'>LCDS</item></annotation>"
            + "<id name='id' type='integer'/></entity>"
            + "<entity name='Order'>"
            + "<annotation name='JavaGeneration'><item name='Package'>shop.orders</item></annotation>"
            + "<id name='id' type='integer'/><property name='customer' type='Customer'/></entity>"
            + "<entity name='Legacy'><annotation name='ServerProperties'><item name='Destination'>legacy</item>"
            + "<item name='RemoteClass'>old.shop.Legacy</item></annotation><id name='id' type='integer'/></entity>"
            + "<service name='ShopService'/>"
            + "</model>";

    /**
     * Each test loads its own copy, so nothing one test does to the model reaches another.
     */
    private static Model load() {
        return new FmlModelPersistenceFactory().newModelLoader()
                .loadModel(new StringReader(MODEL), new LocationImpl("shop.xml"), new BuildContextImpl());
    }

    @Test
    public void actionScriptPackagesComeFromTheTypeThenTheModel() {
        Map<String, String> map = GenerationUtils.buildASPackageMap(new ASPackageNameResolver(), load());
        // Customer's own shop.crm wins over the model's shop.vo, for its _Super_ class, its
        // service and its offline package, which adds ".offline".
        assertEquals("shop.crm", map.get("_Super_Customer"));
        assertEquals("shop.crm", map.get("CustomerService"));
        assertEquals("shop.crm.offline", map.get("Customer__OfflinePackage"));
        assertEquals("shop.vo", map.get("Order"));
        // Order, which lacks the LCDS server type, gets no OrderService key, while Customer, which
        // has it, gets one.
        assertFalse(map.containsKey("OrderService"));
        assertEquals("shop.vo", map.get("ShopService"));
    }

    @Test
    public void gravityPackagesAddTheirSuffixes() {
        Map<String, String> map = GenerationUtils.buildASPackageMap(new GravityASPackageNameResolver(), load());
        // The same base packages with a suffix by kind: "shop.vo" plus ".domain" for classes,
        // ".api" for interfaces and ".service" for services.
        assertEquals("shop.vo.domain", map.get("Order"));
        assertEquals("shop.vo.api", map.get("IOrder"));
        assertEquals("shop.crm.service", map.get("CustomerService"));
        assertEquals("shop.vo.service", map.get("ShopService"));
    }

    @Test
    public void javaPackagesComeFromTheJavaGenerationGroup() {
        Map<String, String> map = GenerationUtils.buildPackageMap(load(), "JavaGeneration");
        // Order uses its own shop.orders, Customer falls back to shop.domain, and Legacy takes the
        // package of its remote class, so "old.shop.Legacy" gives "old.shop".
        assertEquals("shop.orders", map.get("Order"));
        assertEquals("shop.domain", map.get("Customer"));
        assertEquals("old.shop", map.get("Legacy"));
    }

    @Test
    public void aDestinationMakesATypeIntrospectedButLcdsAloneDoesNot() {
        Model model = load();
        assertTrue(GenerationUtils.isIntrospectedEntity(model.getEntity("Legacy")));
        assertFalse(GenerationUtils.isIntrospectedEntity(model.getEntity("Customer")));
    }
}
