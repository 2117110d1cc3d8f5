/*
 * Runs FiberGen's Gravity job on examples/shop.xml into a fresh temporary folder, then checks the
 * exact set of files written and parts of their ActionScript and manifest text. The run helper
 * builds the command line, written lists every output file, and read loads one as UTF-8. Standard
 * error is swapped for a buffer before each test and put back after it, so the refusal message of
 * a selection run can be asserted.
 */
package fiber.gen.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Gravity job of FiberGen on the example model, read back from the files it writes. */
public class GravityJobTest {
    /**
     * A new empty folder for each test, removed afterwards; written() walks all of it, so files
     * from another test can never appear.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private PrintStream oldErr;

    @Before
    public void captureErrors() {
        oldErr = System.err;
        // Autoflush makes each message reach the buffer at once, so err.toString() already holds
        // it when the assertion runs.
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void restoreErrors() {
        // Puts the real stream back so later tests print to the console again.
        System.setErr(oldErr);
    }

    private boolean run(String... options) {
        // The extra options go after the fixed ones, so run("-e", "Customer") passes
        // examples/shop.xml -gen gravity -o <tmp> -e Customer; the model path is relative to the
        // working directory.
        List<String> args = new ArrayList<String>(Arrays.asList("examples/shop.xml", "-gen", "gravity", "-o", tmp.getRoot().getPath()));
        args.addAll(Arrays.asList(options));
        return new FiberGen().run(args.toArray(new String[0]));
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Collects paths relative to the folder root, with backslashes turned into slashes so Windows
     * paths match the expected strings, in a TreeSet so comparison ignores walk order.
     */
    private Set<String> written() throws IOException {
        Path root = tmp.getRoot().toPath();
        // Files.walk holds directory handles open until its stream is closed, hence the
        // try-with-resources.
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(Files::isRegularFile).map(p -> root.relativize(p).toString().replace('\\', '/'))
                    .collect(Collectors.toCollection(TreeSet::new));
        }
    }

    @Test
    public void theWholeModelGivesClassesInterfacesServicesAndTheManifestListingThem() throws IOException {
        assertTrue(run());

        Set<String> expected = new TreeSet<String>();
        // Four files per type: its interface under api, and the _Super_ base, the class and its
        // entity metadata under domain; six types give 24.
        for (String type : new String[]{"Book", "Customer", "CustomerSummary", "Order", "OrderLine", "Product"}) {
            expected.addAll(Arrays.asList("shop/vo/api/I" + type + ".as", "shop/vo/domain/_Super_" + type + ".as",
                    "shop/vo/domain/" + type + ".as", "shop/vo/domain/_" + type + "EntityMetadata.as"));
        }
        for (String service : new String[]{"shop/services/ShopService", "shop/services/CatalogService", "shop/vo/LibraryService",
                "shop/vo/OrderService", "shop/vo/ProductService"}) {
            // Splits at the last slash, so "shop/services/ShopService" gives package
            // "shop/services" and name "ShopService", which yields three files; five services give
            // 15.
            int cut = service.lastIndexOf('/');
            String pkg = service.substring(0, cut), name = service.substring(cut + 1);
            expected.addAll(Arrays.asList(pkg + "/api/I" + name + ".as", pkg + "/service/_Super_" + name + ".as",
                    pkg + "/service/" + name + ".as"));
        }
        expected.add("shop/vo/offline/OrderOfflineAdapter.as");
        expected.add("Shop.xml");
        // Set equality fails on any missing or extra file; the expected set holds 41 paths, 24 +
        // 15 + the offline adapter + Shop.xml.
        assertEquals(expected, written());

        assertTrue(read("shop/vo/domain/_Super_Order.as").contains("public class _Super_Order extends EventDispatcher implements IOrder"));
        String order = read("shop/vo/api/IOrder.as");
        assertTrue(order.contains("public interface IOrder"));
        // Also checks layout: the setter follows the getter on the next line, indented four
        // spaces, with \n line endings.
        assertTrue(order.contains("function get customer():ICustomer;\n    function set customer(value:ICustomer):void;"));
        String customer = read("shop/vo/api/ICustomer.as");
        assertTrue(customer.contains("import mx.collections.ArrayCollection;"));
        assertTrue(customer.contains("function get label():String;\n\n"));

        assertTrue(read("shop/services/service/_Super_CatalogService.as")
                .contains("public class _Super_CatalogService extends RemoteObjectServiceWrapper implements ICatalogService"));
        assertTrue(read("shop/services/api/ICatalogService.as").contains("function getProduct(sku:String):AsyncToken;"));
        String shop = read("shop/services/api/IShopService.as");
        assertTrue(shop.contains("import shop.vo.api.ICustomer;"));
        assertTrue(shop.contains("function placeOrder(customer:ICustomer, amount:Number):AsyncToken;"));
        assertTrue(shop.contains("function discountFor(customerId:int):Number;"));
        // Unlike _Super_CatalogService, this base class must have no extends clause.
        assertTrue(read("shop/vo/service/_Super_ProductService.as").contains("public class _Super_ProductService implements IProductService"));
        assertTrue(read("shop/vo/api/IProductService.as").contains("function createProduct(product:IProduct):AsyncToken;"));

        // The manifest names each generated class once, qualified by its package.
        Set<String> listed = new TreeSet<String>();
        // Captures the name attribute of each self-closing class element in the manifest.
        Matcher m = Pattern.compile("<class name=\"([^\"]+)\"/>").matcher(read("Shop.xml"));
        while (m.find()) {
            listed.add(m.group(1));
        }
        // Drops Shop.xml by its suffix and turns each path into a qualified class name, e.g.
        // "shop/vo/api/IOrder.as" becomes "shop.vo.api.IOrder", so the manifest must list exactly
        // the 40 generated classes.
        Set<String> classes = expected.stream().filter(f -> f.endsWith(".as"))
                .map(f -> f.substring(0, f.length() - 3).replace('/', '.')).collect(Collectors.toCollection(TreeSet::new));
        assertEquals(classes, listed);
        assertTrue(read("Shop.xml").startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"));
    }

    @Test
    public void aSelectionIsRefusedAndNothingIsWritten() throws IOException {
        assertFalse(run("-e", "Customer"));

        // The refusal goes to standard error, which is why the test captures that stream.
        assertTrue(err.toString().contains("GravityASGenerator generates the whole model and does not support individual"));
        // An empty set shows the refused run left no partial output.
        assertEquals(new TreeSet<String>(), written());
    }
}
