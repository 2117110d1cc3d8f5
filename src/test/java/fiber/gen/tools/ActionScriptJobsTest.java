/*
 * Runs FiberGen with "-gen as" into a temporary root and checks which ActionScript files appear
 * and what some of them contain. written walks the whole tree and returns relative paths with
 * forward slashes in a sorted set, so tests compare complete file sets with assertEquals; a model
 * file a test writes into the same root is part of that set. System.err is captured for each test
 * so reported problems can be checked. Tests cover the whole example model, the entity, view and
 * service jobs, unknown names, a second run over edited files, and small inline models for
 * annotations, paging, offline SQL and delete functions.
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
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The ActionScript jobs of FiberGen on the example model, read back from the files they write. */
public class ActionScriptJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private PrintStream oldErr;

    @Before
    public void captureErrors() {
        oldErr = System.err;
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void restoreErrors() {
        System.setErr(oldErr);
    }

    private boolean run(String model, String... options) {
        // Output goes straight into the root of tmp, so model files written by model() or by a
        // test sit beside the generated output.
        List<String> args = new ArrayList<String>(Arrays.asList(model, "-gen", "as", "-o", tmp.getRoot().getPath()));
        args.addAll(Arrays.asList(options));
        return new FiberGen().run(args.toArray(new String[0]));
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()), StandardCharsets.UTF_8);
    }

    private Set<String> written() throws IOException {
        Path root = tmp.getRoot().toPath();
        // Files.walk is opened in try-with-resources because its stream holds directory handles
        // until closed; replacing backslashes keeps the expected paths valid on Windows.
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(Files::isRegularFile).map(p -> root.relativize(p).toString().replace('\\', '/'))
                    .collect(Collectors.toCollection(TreeSet::new));
        }
    }

    /**
     * A TreeSet compares equal to written()'s set regardless of order; with no arguments it gives
     * the empty set expected after failed runs.
     */
    private static Set<String> files(String... paths) {
        return new TreeSet<String>(Arrays.asList(paths));
    }

    /**
     * Each value object type gets three files: the editable class, its _Super_ base and its entity
     * metadata class.
     */
    private static final String[] CUSTOMER = {"shop/vo/Customer.as", "shop/vo/_Super_Customer.as",
            "shop/vo/_CustomerEntityMetadata.as"};
    private static final String[] SHOP_SERVICE = {"shop/services/ShopService.as", "shop/services/_Super_ShopService.as"};

    @Test
    public void theWholeModelGivesValueObjectsServiceWrappersDataServicesAndTheOfflineAdapter() throws IOException {
        assertTrue(run("examples/shop.xml"));

        Set<String> expected = files(CUSTOMER);
        expected.addAll(files(SHOP_SERVICE));
        // The remaining types, the view CustomerSummary among them, each add the same three files
        // as Customer.
        for (String type : new String[]{"Book", "CustomerSummary", "Order", "OrderLine", "Product"}) {
            expected.addAll(files("shop/vo/" + type + ".as", "shop/vo/_Super_" + type + ".as",
                    "shop/vo/_" + type + "EntityMetadata.as"));
        }
        // Service files are split between folders: CatalogService and ShopService under
        // shop/services, the data services and the Order offline adapter under shop/vo.
        expected.addAll(files("shop/services/CatalogService.as", "shop/services/_Super_CatalogService.as",
                "shop/vo/ProductService.as", "shop/vo/_Super_ProductService.as", "shop/vo/offline/OrderOfflineAdapter.as",
                "shop/vo/LibraryService.as", "shop/vo/_Super_LibraryService.as", "shop/vo/OrderService.as",
                "shop/vo/_Super_OrderService.as"));
        assertEquals(expected, written());

        String customer = read("shop/vo/_Super_Customer.as");
        assertTrue(customer.contains("public class _Super_Customer extends EventDispatcher"));
        assertTrue(customer.contains("public function get name():String"));
        // A derived property's expression is written with every concatenation in its own
        // parentheses.
        assertTrue(customer.contains("return (((_internal_name + \" (\") + _internal_email) + \")\");"));
        assertTrue(customer.contains("if (!(value >= 0))"));
        assertTrue(read("shop/vo/Product.as").contains("[RemoteClass(alias=\"shop.domain.Product\")]"));

        String catalog = read("shop/services/_Super_CatalogService.as");
        assertTrue(catalog.contains("import shop.vo.Product;"));
        for (String operation : new String[]{"findProducts(category:String):AsyncToken", "getProduct(sku:String):AsyncToken",
                "countProducts():AsyncToken"}) {
            assertTrue(operation, catalog.contains("public function " + operation));
        }
        // Each operation forwards its arguments to the remote operation of the same name and
        // returns the AsyncToken from send.
        assertTrue(catalog.contains("return serviceControl.getOperation(\"getProduct\").send(sku);"));
        assertTrue(read("shop/services/_Super_ShopService.as").contains("public function discountFor(customerId:int):Number"));

        String products = read("shop/vo/_Super_ProductService.as");
        // The data service wrapper uses a DataService for the destination Shop.Product, and its
        // fill passes the filter name inCategory followed by the argument.
        assertTrue(products.contains("new DataService(\"Shop.Product\")"));
        assertTrue(products.contains("return dataService.fill(new ArrayCollection(), \"inCategory\", category);"));
        assertTrue(products.contains("public function deleteProduct(product:Product):AsyncToken"));

        String adapter = read("shop/vo/offline/OrderOfflineAdapter.as");
        assertTrue(adapter.contains("public function large():SQLStatement"));
        // Filters become SQL against the table Entity_Order, and each parameter is bound under its
        // name prefixed with a colon.
        assertTrue(adapter.contains("statement.text = \"SELECT * FROM Entity_Order WHERE amount > 100\";"));
        assertTrue(adapter.contains("statement.parameters[\":minAmount\"] = minAmount;"));
    }

    @Test
    public void anEntityGivesItsValueObjectAndTheServicesItDependsOn() throws IOException {
        // Asking for Customer also writes ShopService's wrapper, because _Super_Customer imports
        // it.
        assertTrue(run("examples/shop.xml", "-e", "Customer"));

        Set<String> expected = files(CUSTOMER);
        expected.addAll(files(SHOP_SERVICE));
        assertEquals(expected, written());
        assertTrue(read("shop/vo/Customer.as").contains("public class Customer extends _Super_Customer"));
        assertTrue(read("shop/vo/_Super_Customer.as").contains("import shop.services.ShopService;"));
    }

    @Test
    public void aViewGivesItsValueObject() throws IOException {
        // A view gives only its own three value object files.
        assertTrue(run("examples/shop.xml", "-view", "CustomerSummary"));

        assertEquals(files("shop/vo/CustomerSummary.as", "shop/vo/_Super_CustomerSummary.as",
                "shop/vo/_CustomerSummaryEntityMetadata.as"), written());
        assertTrue(read("shop/vo/_Super_CustomerSummary.as").contains("public function get orderCount():Number"));
    }

    @Test
    public void aServiceGivesItsWrapperOnly() throws IOException {
        // A service job writes just the wrapper pair, without value objects for the types it uses.
        assertTrue(run("examples/shop.xml", "-s", "CatalogService"));

        assertEquals(files("shop/services/CatalogService.as", "shop/services/_Super_CatalogService.as"), written());
        assertTrue(read("shop/services/CatalogService.as").contains("public class CatalogService extends _Super_CatalogService"));
    }

    @Test
    public void namesNotInTheModelAreReportedAndFailTheRun() throws IOException {
        // Both failing runs write into the same err buffer, which is checked after both; neither
        // leaves any file behind.
        assertFalse(run("examples/shop.xml", "-e", "Nobody"));
        assertFalse(run("examples/shop.xml", "-s", "NoService"));

        assertTrue(err.toString().contains("Cannot find the type Nobody in the model examples/shop.xml."));
        assertTrue(err.toString().contains("Cannot find the service NoService in the model examples/shop.xml."));
        assertEquals(files(), written());
    }

    @Test
    public void aServiceWithoutGenerateServiceClassesIsSkippedByTheServiceJob() throws IOException {
        // The service has no GenerateServiceClasses annotation.
        File model = tmp.newFile("plain.xml");
        Files.write(model.toPath(), ("<model name='m'><service name='Plain'>"
                + "<function name='ping' return='void'/></service></model>").getBytes(StandardCharsets.UTF_8));

        assertTrue(run(model.getPath(), "-s", "Plain"));
        // The run still succeeds, but the only file under the root is the model itself.
        assertEquals(files("plain.xml"), written());
    }

    @Test
    public void theEditableClassIsWrittenOnceAndItsBaseEveryTime() throws IOException {
        assertTrue(run("examples/shop.xml", "-e", "Order"));
        File child = new File(tmp.getRoot(), "shop/vo/Order.as");
        File base = new File(tmp.getRoot(), "shop/vo/_Super_Order.as");
        // Both files are overwritten; after the second run the editable class must keep the edit
        // while the base is generated again.
        Files.write(child.toPath(), "// edited".getBytes(StandardCharsets.UTF_8));
        Files.write(base.toPath(), "// edited".getBytes(StandardCharsets.UTF_8));

        assertTrue(run("examples/shop.xml", "-e", "Order"));
        assertEquals("// edited", read("shop/vo/Order.as"));
        assertTrue(read("shop/vo/_Super_Order.as").contains("public class _Super_Order"));
    }

    /**
     * entityBody is inserted before the id and title of Note, so it can add annotations,
     * properties and filters, and services follows the entity; the file is always m.xml, and
     * TemporaryFolder.newFile throws on an existing name, so a test can call this once.
     */
    private String model(String entityBody, String services) throws IOException {
        File model = tmp.newFile("m.xml");
        Files.write(model.toPath(), ("<model name='m'><entity name='Note'>" + entityBody
                + "<id name='id' type='integer'/><property name='title' type='string'/></entity>" + services
                + "</model>").getBytes(StandardCharsets.UTF_8));
        return model.getPath();
    }

    @Test
    public void disableAutoReCalcIsAKnownAnnotation() throws IOException {
        // The run must succeed without an "Unknown annotation" message for DisableAutoReCalc.
        assertTrue(run(model("<annotation name='ActionScriptGeneration'><item name='DisableAutoReCalc'>true</item>"
                + "</annotation>", "")));
        assertFalse(err.toString().contains("Unknown annotation"));
    }

    @Test
    public void aPagedFillWithNamedPagingParametersMatchesItsCountOperation() throws IOException {
        // pageNotes takes startIndex and numItems for paging plus title, while countNotes takes
        // only title; the run must not complain that the count operation's parameters differ from
        // those of the fill.
        assertTrue(run(model("<annotation name='DataManagement'><item name='managingService'>NoteService</item>"
                + "<item name='fillFunc'>pageNotes</item></annotation><annotation name='pageNotes'>"
                + "<item name='pagingEnabled'>true</item><item name='countOperation'>countNotes</item></annotation>",
                "<service name='NoteService'><function name='pageNotes' return='Note[]'>"
                + "<parameter name='startIndex' type='integer'/><parameter name='numItems' type='integer'/>"
                + "<parameter name='title' type='string'/></function><function name='countNotes' return='integer'>"
                + "<parameter name='title' type='string'/></function></service>")));
        assertFalse(err.toString().contains("must match that of the fill function"));
        assertTrue(written().contains("m/NoteService.as"));
    }

    @Test
    public void anOfflineNotContainsKeepsItsAddedOrWithinParentheses() throws IOException {
        // The criteria is title == :t && !contains(tags, :tag) && id > 3; the expected SQL puts
        // the not-contains translation in parentheses because its inner or would otherwise bind
        // weaker than the surrounding ands.
        assertTrue(run(model("<annotation name='ActionScriptGeneration'><item name='GenerateOfflineAdapter'>true</item>"
                + "</annotation><property name='tags' type='string[]'/><filter name='untagged'"
                + " criteria='title == :t &amp;&amp; !contains(tags, :tag) &amp;&amp; id &gt; 3'>"
                + "<parameter name='t' type='string'/><parameter name='tag' type='string'/></filter>", "")));
        assertTrue(read("m/offline/NoteOfflineAdapter.as").contains(
                "WHERE title = :t and (tags not in (:tag) or uid is not null and tags is null) and id > 3\""));
    }

    @Test
    public void aDeleteNamingTheItemIsRefusedForAFunctionTakingTheId() throws IOException {
        // The delete item names removeNote(item), but removeNote takes an integer id, so the run
        // fails with the illegal annotation message.
        assertFalse(run(model("<annotation name='DataManagement'><item name='managingService'>NoteService</item>"
                + "<item name='delete'>removeNote(item)</item></annotation>", "<service name='NoteService'>"
                + "<function name='removeNote' return='void'><parameter name='id' type='integer'/></function></service>")));
        assertTrue(err.toString().contains("Illegal annotation, \"removeNote(item)\", specified for delete function"));
    }
}
