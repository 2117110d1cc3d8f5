/*
 * Runs FiberGen on examples/shop.xml into a temporary root, covering -gen sap, -gen with a
 * generator or task class name, a template folder given with -t, and -v. run puts the model and -o
 * first and appends the switches; read takes a path relative to the root. System.err is captured
 * so messages from failing runs can be checked, and the verbose test also captures System.out.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FiberGen's -gen sap, -gen with a class name, and -t, on the example model. */
public class GeneratorOptionsTest {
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

    private boolean run(String... options) {
        List<String> args = new ArrayList<String>(Arrays.asList("examples/shop.xml", "-o", tmp.getRoot().getPath()));
        args.addAll(Arrays.asList(options));
        return new FiberGen().run(args.toArray(new String[0]));
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void sapWritesTheJavaBeansAndServices() throws IOException {
        // sap writes the Java bean base, the assembler and the service base under shop/domain.
        assertTrue(run("-gen", "sap"));
        assertTrue(read("shop/domain/_Super_Customer.java").contains("public class _Super_Customer"));
        assertTrue(read("shop/domain/BookAssembler.java").contains("public class BookAssembler"));
        assertTrue(read("shop/domain/_Super_OrderService.java").contains("ordersOf("));
    }

    @Test
    public void aGeneratorClassNameRunsThatGenerator() throws IOException {
        // A fully qualified class name given to -gen is loaded and run on its own, here writing
        // one assembler per entity; the second run limits an ActionScript generator to Product
        // with -e.
        assertTrue(run("-gen", "fiber.gen.java.assembler.AssemblerGenerator"));
        assertTrue(read("shop/domain/CustomerAssembler.java").contains("public class CustomerAssembler"));
        assertTrue(read("shop/domain/OrderLineAssembler.java").contains("public class OrderLineAssembler"));

        assertTrue(run("-gen", "fiber.gen.as.wrapper.ASDataManagementServiceGenerator", "-e", "Product"));
        assertTrue(read("shop/vo/_Super_ProductService.as").contains("public class _Super_ProductService"));
    }

    @Test
    public void aClassThatIsMissingOrNoGeneratorFailsTheRun() {
        // Two failures: a class that cannot be loaded, and one that loads but is neither a
        // ModelGenerator nor a ModelGeneratorTask; both messages end up in the same err buffer.
        assertFalse(run("-gen", "no.such.Generator"));
        assertTrue(err.toString().contains("Cannot load the generator class no.such.Generator."));
        assertFalse(run("-gen", "java.lang.String"));
        assertTrue(err.toString().contains("The class java.lang.String is neither a ModelGenerator nor a ModelGeneratorTask."));
    }

    @Test
    public void aTemplateInTheTemplateDirectoryReplacesOnlyThatTemplate() throws IOException {
        File templates = tmp.newFolder("templates");
        // Only JavaEntityBeanChild.ftl is replaced; it prints ${type.name}, so Customer.java
        // becomes "// custom Customer" while _Super_Customer still comes from the built-in
        // template.
        Files.write(new File(templates, "JavaEntityBeanChild.ftl").toPath(),
                "// custom ${type.name}\n".getBytes(StandardCharsets.UTF_8));
        // A separate out folder keeps the generated files apart from the templates, so read paths
        // here start with out/.
        File out = tmp.newFolder("out");

        assertTrue(new FiberGen().run(new String[] {"examples/shop.xml", "-gen", "java", "-e", "Customer",
                "-t", templates.getPath(), "-o", out.getPath()}));
        assertEquals("// custom Customer\n", read("out/shop/domain/Customer.java"));
        assertTrue(read("out/shop/domain/_Super_Customer.java").contains("public class _Super_Customer"));
    }

    @Test
    public void theFormGeneratorWritesBothFormsAndCopiesTheIcons() throws IOException {
        // The form generator writes a base form and an editable form that refers to it, with one
        // input per property, e.g. a DateField for placed.
        assertTrue(run("-gen", "fiber.gen.as.form.FormComponentGenerator", "-e", "Order"));
        String form = read("shop/vo/forms/_SuperOrderForm.mxml");
        assertTrue(form.contains("import shop.vo.Order;"));
        assertTrue(form.contains("<mx:DateField id=\"placedInput\"/>"));
        assertTrue(form.contains("_valueObject.amount = Number(amountInput.text);"));
        assertTrue(read("shop/vo/forms/OrderForm.mxml").contains("<forms:_SuperOrderForm"));
        // Only the number of copied icon files is checked, not their names.
        assertEquals(8, new File(tmp.getRoot(), "shop/vo/forms/icons").list().length);
    }

    @Test
    public void theViewBeanTaskWritesTheBeansOfTheViewGiven() throws IOException {
        // A task class named with -gen runs with -view, and the editable bean passes all four
        // constructor arguments to its base.
        assertTrue(run("-gen", "fiber.gen.java.bean.view.tasks.ViewBeanGeneratorTask", "-view", "CustomerSummary"));
        assertTrue(read("shop/domain/_Super_CustomerSummary.java")
                .contains("public _Super_CustomerSummary(int id, String name, long orderCount, double spent)"));
        assertTrue(read("shop/domain/CustomerSummary.java").contains("super(id, name, orderCount, spent);"));
    }

    @Test
    public void verboseListsTheGeneratedFilesAndOtherwiseNothingIsPrinted() {
        // System.out is swapped for a buffer, and restored in finally so a failed assertion does
        // not leave it redirected.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream oldOut = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            assertTrue(run("-gen", "java", "-e", "Customer"));
            // Without -v nothing is printed; with -v each file is listed by its path relative to
            // the output root.
            assertEquals("", out.toString());
            assertTrue(run("-gen", "java", "-e", "Customer", "-v"));
            assertTrue(out.toString().contains("Created file: shop/domain/_Super_Customer.java"));
        } finally {
            System.setOut(oldOut);
        }
    }
}
