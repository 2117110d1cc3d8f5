/*
 * Runs FiberGen with "-gen java" on examples/shop.xml or on a small model written by the test,
 * then reads back the Java sources from a temporary output folder. System.err is swapped for a
 * buffer before each test and restored after it, so error messages can be asserted without
 * reaching the console. run and runOn build the argument list of model, -gen java and -o folder,
 * then append extra switches; read, file and written look under shop/domain and readAcme under
 * com/acme. Tests cover the whole model, single entities and services, the -spring switch, an
 * unknown entity, a second run over edited files and the binding of filter parameters.
 */
package fiber.gen.java;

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
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fiber.gen.tools.FiberGen;

/** The -gen java jobs on the example model, read back from the files they write. */
public class JavaJobsTest {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so files written
     * by one test cannot appear in another's written() list.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Collects what FiberGen prints to System.err during a test; the PrintStream around it is
     * created with autoflush.
     */
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private PrintStream oldErr;
    private File out;

    @Before
    public void setUp() throws IOException {
        out = tmp.newFolder("out");
        // The original stream is kept so restoreErrors can put it back; otherwise later tests
        // would keep writing into this test's buffer.
        oldErr = System.err;
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void restoreErrors() {
        System.setErr(oldErr);
    }

    private boolean run(String... more) {
        return runOn("examples/shop.xml", more);
    }

    private boolean runOn(String model, String... more) {
        // Extra switches go after -o, e.g. run("-e", "Book") gives examples/shop.xml -gen java -o
        // <out> -e Book.
        List<String> args = new ArrayList<String>(Arrays.asList(model, "-gen", "java", "-o", out.getPath()));
        args.addAll(Arrays.asList(more));
        // The boolean result is what the tests assert: true for a successful run, false when
        // FiberGen reports an error such as an unknown entity.
        return new FiberGen().run(args.toArray(new String[0]));
    }

    /** A model named com.acme with no packages, whose fill binds two string filter parameters. */
    private String acmeModel() throws IOException {
        File model = tmp.newFile("acme.xml");
        // The dotted model name com.acme with no packages decides the output folder com/acme;
        // &amp;&amp; is the XML form of && in the attribute, and the filter parameters t and o are
        // named differently from the function parameters title and owner.
        Files.write(model.toPath(), ("<model name='com.acme'><entity name='Note'><annotation name='JavaGeneration'>"
                + "<item name='GenerateAssembler'>true</item></annotation><id name='id' type='integer'/>"
                + "<property name='title' type='string'/><property name='owner' type='string'/>"
                + "<filter name='mine' criteria='title != :t &amp;&amp; owner == :o'><parameter name='t' type='string'/>"
                + "<parameter name='o' type='string'/></filter></entity><service name='NoteService'>"
                + "<annotation name='JavaGeneration'><item name='GenerateServiceClasses'>true</item></annotation>"
                + "<annotation name='DestinationInfo'><item name='ManagedRemoting'>true</item></annotation>"
                + "<function name='findNotes' return='Note[]'><annotation name='ManagedRemoting'>"
                + "<item name='OperationType'>Fill</item><item name='Filter'>mine</item></annotation>"
                + "<parameter name='title' type='string'/><parameter name='owner' type='string'/></function>"
                + "</service></model>").getBytes(StandardCharsets.UTF_8));
        return model.getPath();
    }

    private String readAcme(String name) throws IOException {
        return new String(Files.readAllBytes(new File(out, "com/acme/" + name).toPath()), StandardCharsets.UTF_8);
    }

    private File file(String name) {
        return new File(out, "shop/domain/" + name);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    private List<String> written() {
        // File.list returns null when shop/domain was never created, as after a failed run, so
        // that case becomes an empty list; sorting makes the result comparable to the fixed lists
        // the tests expect.
        String[] names = new File(out, "shop/domain").list();
        List<String> result = new ArrayList<String>(names == null ? Collections.<String>emptyList()
                : Arrays.asList(names));
        Collections.sort(result);
        return result;
    }

    @Test
    public void theWholeModelGivesBeansViewBeansTheAssemblerAndServices() throws IOException {
        assertTrue(run());
        // The generated base class keeps each property in an underscore-prefixed field with a
        // plain getter and setter, and imports nothing from java.lang.
        String customer = read("_Super_Customer.java");
        assertTrue(customer.contains("public class _Super_Customer implements Serializable {"));
        assertTrue(customer.contains("    private String _name;\n"));
        assertTrue(customer.contains("    public String getName() {\n        return _name;\n    }"));
        assertTrue(customer.contains("    public void setName(String name) {\n        _name = name;\n    }"));
        assertFalse(customer.contains("import java.lang."));
        // The editable subclass carries the @Entity annotation and extends the generated base.
        assertTrue(read("Customer.java").contains("@Entity\npublic class Customer extends _Super_Customer {"));
        assertTrue(read("CustomerSummary.java").contains(
                "public CustomerSummary(int id, String name, long orderCount, double spent) {"));
        assertTrue(read("BookAssembler.java").contains("public Book getItem("));
        // Shows how the property eBook is capitalised for its accessors: getEBook and setEBook.
        assertTrue(read("BookBeanInfo.java").contains(
                "new PropertyDescriptor(\"eBook\", Book.class, \"getEBook\", \"setEBook\")"));
        assertTrue(read("_Super_LibraryService.java").contains(
                "@Fill(pageSize=20)\n    public List<Book> findBooks(String pattern) {"));
        assertTrue(written().contains("_Super_OrderService.java"));
    }

    @Test
    public void anEntityGivesJustItsBeansWithTheIdClass() throws IOException {
        assertTrue(run("-e", "OrderLine"));
        // Only OrderLine's files are written, including the id class OrderLinePK, whose two key
        // fields appear in this order and are hashed together.
        assertEquals(Arrays.asList("OrderLine.java", "OrderLinePK.java", "_Super_OrderLine.java"), written());
        assertTrue(read("_Super_OrderLine.java").contains("@IdClass(OrderLinePK.class)\npublic class _Super_OrderLine"));
        String id = read("OrderLinePK.java");
        assertTrue(id.contains("    private int _orderId;\n    private int _lineNo;\n"));
        assertTrue(id.contains("return Objects.hash(_orderId, _lineNo);"));
    }

    @Test
    public void aServiceGivesOneMethodPerFunction() throws IOException {
        assertTrue(run("-s", "OrderService"));
        assertEquals(Arrays.asList("OrderService.java", "_Super_OrderService.java"), written());
        String base = read("_Super_OrderService.java");
        assertTrue(base.contains("public abstract List<Order> ordersOf(Customer customer);"));
        assertTrue(base.contains("public abstract List<OrderLine> linesOf(int orderId);"));
        assertTrue(base.contains("public abstract void cancel(int orderId);"));
        String service = read("OrderService.java");
        assertTrue(service.contains("\npublic class OrderService extends _Super_OrderService {"));
        assertTrue(service.contains("public void cancel(int orderId) {\n        // TODO: implement cancel\n    }"));
    }

    @Test
    public void springMakesTheServiceASpringBean() throws IOException {
        assertTrue(run("-s", "OrderService", "-spring"));
        assertTrue(read("OrderService.java").contains(
                "import org.springframework.stereotype.Service;\n\n@Service\npublic class OrderService"));
    }

    @Test
    public void anEntityNotInTheModelFailsTheRun() {
        assertFalse(run("-e", "Nope"));
        // The message names both the entity and the model path; written() gives an empty list
        // because the output folder was never created.
        assertTrue(err.toString().contains("Cannot find the entity Nope in the model examples/shop.xml."));
        assertEquals(Collections.emptyList(), written());
    }

    @Test
    public void aSecondRunKeepsTheEditedClassAndRewritesItsSuperClass() throws IOException {
        assertTrue(run("-e", "Book"));
        // Overwriting both files stands for a user edit of the editable class and an outdated
        // base; the second run must keep Book.java as it is and regenerate _Super_Book.java.
        Files.write(file("Book.java").toPath(), "// mine".getBytes(StandardCharsets.UTF_8));
        Files.write(file("_Super_Book.java").toPath(), "// stale".getBytes(StandardCharsets.UTF_8));
        assertTrue(run("-e", "Book"));
        assertEquals("// mine", read("Book.java"));
        assertTrue(read("_Super_Book.java").contains("public class _Super_Book"));
    }

    @Test
    public void aDottedModelNameWithoutPackagesGivesNestedFolders() throws IOException {
        // With no extra switch the whole model is generated, and both the assembler and the bean
        // base take the package from the model name.
        assertTrue(runOn(acmeModel()));
        assertTrue(readAcme("NoteAssembler.java").startsWith("package com.acme;"));
        assertTrue(readAcme("_Super_Note.java").startsWith("package com.acme;"));
    }

    @Test
    public void aFillBindsEachFilterParameterToItsOwnFunctionParameter() throws IOException {
        assertTrue(runOn(acmeModel(), "-s", "NoteService"));
        String base = readAcme("_Super_NoteService.java");
        // Each filter parameter is put into the map under its own name with a different function
        // parameter as value: t with title, o with owner.
        assertTrue(base.contains("nameParameterMap.put(\"t\",title);"));
        assertTrue(base.contains("nameParameterMap.put(\"o\",owner);"));
    }
}
