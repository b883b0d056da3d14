/*
 * Runs every *Access class against one in-memory DocMetatagService that is started once for the
 * whole class and shared by all tests. Rows from one test stay visible to the others, and test
 * order is not fixed. For that reason each test uses its own prefix for logicnames and types (mt,
 * vt, om, sr, md, in), and it checks lists by filtering or containment rather than by exact size.
 * The model tests write class files under a fresh temporary folder and load them back through
 * Reloader.
 */
package integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpServer;

import docmetatag.DocMetatagService;
import model.AbstractModelClass;
import model.Metatags;
import model.Metatagvalue;
import model.Models;
import model.ObjectMetatag;
import model.Objects;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job of the library through its *Access class, against the stand-in service started at the settings' address
 *
 */
public class DocMetatagAccessTest {

	/**
	 * Only one server exists, because it binds the host and port from the settings, and a second
	 * bind while the first one runs would fail.
	 */
	private static HttpServer server;

	/**
	 * Gives each test a new directory that is removed afterwards, so generated
	 * modelsClasses/C<id>.class files never carry over between tests or runs.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startService() throws Exception {
		// start reads the base URL through IntegrationFactory and serves the routes under that
		// URL's path, which is the same address the *Access classes call.
		server = DocMetatagService.start();
	}

	@AfterClass
	public static void stopService() {
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
	}

	/**
	 * Posts a metatag whose logicname and label are both the given name, with description "doc",
	 * and returns the posted row with the id the service assigned.
	 */
	private static Metatags metatag(String logicname, String type) throws Exception {
		return (Metatags) new MetatagsAccess().POSTObject(new Metatags(null, logicname, logicname, "doc", false, type, true));
	}

	/**
	 * Keeps the list's order, so an assertEquals on the result also checks the order the service
	 * returned.
	 */
	private static List<Integer> metatagIds(List<Object> metatags) {
		return metatags.stream().map(m -> ((Metatags) m).getId()).collect(Collectors.toList());
	}

	@Test
	public void metatagsArePostedPutFoundListedAndDeleted() throws Exception {
		MetatagsAccess access = new MetatagsAccess();
		Metatags title = (Metatags) access.POSTObject(new Metatags(null, "mtTitle", "Title", "mtDoc", false, "String", true));
		Metatags pages = (Metatags) access.POSTObject(new Metatags(null, "mtPages", "Pages", "mtDoc", false, "Integer", true));
		// The PUT carries the full row under the title's id, so it replaces the label "Title" with
		// "Heading".
		access.PUTObject(new Metatags(title.getId(), "mtTitle", "Heading", "mtDoc", true, "String", true));

		assertEquals("Heading", ((Metatags) access.GETObjectsID(title.getId())).getLabel());
		assertEquals(pages.getId(), ((Metatags) access.GETObjectsLN("mtPages")).getId());
		// Uses containsAll because other tests also post metatags into the same store.
		assertTrue(metatagIds(access.GETAllObjects()).containsAll(Arrays.asList(title.getId(), pages.getId())));
		// The description filter must return both rows in the order they were posted.
		assertEquals(Arrays.asList(title.getId(), pages.getId()), metatagIds(access.GETAllObjectsByDescription("mtDoc")));
		// The description holds '&', a space and '/'. It must reach the service as a single path
		// segment, because the service splits the path on '/' before decoding, or the lookup at
		// 164 finds nothing.
		Metatags invoice = (Metatags) access.POSTObject(new Metatags(null, "mt invoice", "Invoice", "Invoices & receipts/2026", false, "String", true));
		assertEquals(Arrays.asList(invoice.getId()), metatagIds(access.GETAllObjectsByDescription("Invoices & receipts/2026")));
		assertEquals(invoice.getId(), ((Metatags) access.GETObjectsLN("mt invoice")).getId());

		access.DELETEObject(pages.getId());
		try {
			access.GETObjectsID(pages.getId());
			fail();
		} catch (Exception e) {
			// A missing id must give an exception whose message contains "not found", not a null
			// result.
			assertTrue(e.getMessage(), e.getMessage().contains("not found"));
		}
	}

	@Test
	public void metatagValuesArePostedPutFoundListedAndDeleted() throws Exception {
		MetatagValueAccess access = new MetatagValueAccess();
		Metatagvalue value = (Metatagvalue) access.POSTObject(new Metatagvalue("vtTitle", "Report"));
		access.PUTObject(new Metatagvalue(value.getId(), "vtTitle", "Summary"));

		assertEquals("Summary", ((Metatagvalue) access.GETObjectsID(value.getId())).getTagValue());
		assertEquals(value.getId(), ((Metatagvalue) access.GETObjectsValueType("Summary", "vtTitle")).getId());
		// An '&' in the value must come through encoded, because the service splits the raw query
		// on '&' and an unencoded one would cut the value short.
		access.PUTObject(new Metatagvalue(value.getId(), "vtTitle", "Salt & pepper"));
		assertEquals(value.getId(), ((Metatagvalue) access.GETObjectsValueType("Salt & pepper", "vtTitle")).getId());
		access.DELETEObject(value.getId());
		// After the delete, listing still succeeds, but the id is gone.
		assertFalse(access.GETAllObjects().stream().anyMatch(v -> ((Metatagvalue) v).getId().equals(value.getId())));
	}

	@Test
	public void objectsArePostedPutFoundListedAndDeleted() throws Exception {
		ObjectsAccess access = new ObjectsAccess();
		Objects doc = (Objects) access.POSTObject(new Objects(1, "{\"title\":\"Report\"}", "/docs/report.pdf"));
		access.PUTObject(new Objects(doc.getId(), 1, "{\"title\":\"Report\"}", "/docs/report-2.pdf"));

		assertEquals("/docs/report-2.pdf", ((Objects) access.GETObjectsID(doc.getId())).getDocPath());
		assertTrue(access.GETAllObjects().stream().anyMatch(o -> ((Objects) o).getId().equals(doc.getId())));
		access.DELETEObject(doc.getId());
		assertFalse(access.GETAllObjects().stream().anyMatch(o -> ((Objects) o).getId().equals(doc.getId())));
	}

	@Test
	public void objectMetatagsArePostedPutAndFoundByValueTagAndModel() throws Exception {
		ObjectsAccess objects = new ObjectsAccess();
		Objects report = (Objects) objects.POSTObject(new Objects(7, "{}", "/docs/report.pdf"));
		Objects memo = (Objects) objects.POSTObject(new Objects(8, "{}", "/docs/memo.pdf"));
		Integer valueId = ((Metatagvalue) new MetatagValueAccess().POSTObject(new Metatagvalue("omTitle", "Report"))).getId();
		// Parsed in the local time zone with zero milliseconds. The service stores objectDate only
		// to the second, so this date can come back equal at 212.
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-11 10:20:30");
		ObjectMetatagAccess access = new ObjectMetatagAccess();

		ObjectMetatag first = (ObjectMetatag) access.POSTObject(new ObjectMetatag(report.getId(), 5, valueId, date));
		assertEquals(date, first.getObjectDate());
		ObjectMetatag second = (ObjectMetatag) access.POSTObject(new ObjectMetatag(memo.getId(), 6, valueId, date));
		// Moves the second row from metatag 6 to 5. After the PUT both rows share value and
		// metatag 5, which gives 2 at 220 and 0 at 221.
		second.setMetatagId(5);
		access.PUTObject(second);

		assertEquals(Integer.valueOf(5), ((ObjectMetatag) access.GETObjectsID(second.getId())).getMetatagId());
		assertEquals(2, access.GETAllObjects().stream().filter(o -> ((ObjectMetatag) o).getMetatagvalueId().equals(valueId)).count());
		assertEquals(2, access.GETAllObjectsByMetatagValue(valueId).size());
		assertEquals(2, access.GETAllObjectsByMetatagValue(valueId, 5).size());
		assertEquals(0, access.GETAllObjectsByMetatagValue(valueId, 6).size());
		// Of the two objects, only memo was posted with model 8; report has 7.
		List<Object> ofModel = access.GETAllObjectsByMetatagValueModel(valueId, 5, 8);
		assertEquals(1, ofModel.size());
		assertEquals(memo.getId(), ((ObjectMetatag) ofModel.get(0)).getObjectId());
		try {
			// No object has model 9, so the call must throw with this exact message rather than
			// return an empty list.
			access.GETAllObjectsByMetatagValueModel(valueId, 5, 9);
			fail();
		} catch (Exception e) {
			assertEquals("Objects not found with the model 9", e.getMessage());
		}
	}

	@Test
	public void searchFindsTheTaggedObjects() throws Exception {
		Metatags title = metatag("srTitle", "String");
		Integer valueId = ((Metatagvalue) new MetatagValueAccess().POSTObject(new Metatagvalue("srTitle", "Report"))).getId();
		ObjectsAccess objects = new ObjectsAccess();
		Objects report = (Objects) objects.POSTObject(new Objects(3, "{\"srTitle\":\"Report\"}", "/docs/report.pdf"));
		Objects copy = (Objects) objects.POSTObject(new Objects(4, "{\"srTitle\":\"Report\"}", "/docs/copy.pdf"));
		ObjectMetatagAccess access = new ObjectMetatagAccess();
		// This constructor has no date; the date is left for the service to fill in.
		access.POSTObject(new ObjectMetatag(report.getId(), title.getId(), valueId));
		access.POSTObject(new ObjectMetatag(copy.getId(), title.getId(), valueId));

		// Search by logicname and value gives the matching object ids in posting order.
		assertEquals(Arrays.asList(report.getId(), copy.getId()), access.SearchObject("srTitle", "Report"));
		assertEquals(Collections.singletonList(copy.getId()), access.SearchObject("srTitle", "Report", 4));
		// An unmatched value gives an empty list, not an exception.
		assertTrue(access.SearchObject("srTitle", "Unknown").isEmpty());
	}

	@Test
	public void modelsWriteRewriteAndDeleteTheirClass() throws Exception {
		// Ends in '/' because the class file path and the Reloader name are built by appending
		// "modelsClasses..." straight onto it.
		String path = folder.getRoot().getPath() + "/";
		File classFile = new File(path + "modelsClasses/C40.class");
		Metatags title = metatag("mdTitle", "String");
		Metatags pages = metatag("mdPages", "Integer");
		ModelsAccess access = new ModelsAccess();

		access.POSTObject(new Models(40, title.getId(), 1, true), path);
		access.POSTObject(new Models(40, pages.getId(), 2, true), path);
		// A new Reloader is needed for each load, since a class loader can define a given class
		// name only once.
		Class<?> model = new Reloader().loadClass(path + "modelsClasses.C40");
		// Both posts must be reflected in the class: one setter per metatag, named "set" plus the
		// logicname and typed by the metatag's type. getMethod throws if either setter is missing.
		model.getMethod("setmdTitle", String.class);
		model.getMethod("setmdPages", Integer.class);
		Models changed = (Models) access.PUTObject(new Models(40, pages.getId(), 3, false), path);
		assertEquals(Integer.valueOf(3), changed.getModelOrder());
		// Model 40 has two rows, one per metatag.
		assertEquals(2, access.GETObjectsID(40).size());
		assertEquals(2, access.GETAllObjects().stream().filter(m -> ((Models) m).getModelspk().getId().equals(40)).count());
		// pages was created by this test and is used only in model 40, so exactly one row refers
		// to it.
		assertEquals(1, access.GETAllModelsByMetatagId(pages.getId()).size());
		assertTrue(access.GETDistinctModels().stream().anyMatch(m -> m.getModelspk().getId().equals(40)));

		// Removing one tag rewrites the class without that tag's accessors.
		access.DELETEPartialObject(40, title.getId(), path);
		model = new Reloader().loadClass(path + "modelsClasses.C40");
		model.getMethod("getmdPages");
		assertFalse(Arrays.stream(model.getMethods()).anyMatch(m -> m.getName().equals("getmdTitle")));
		// Removing the last remaining tag deletes the class file instead of writing an empty
		// class.
		access.DELETEPartialObject(40, pages.getId(), path);
		assertFalse(classFile.exists());

		access.POSTObject(new Models(40, title.getId(), 1, true), path);
		assertTrue(classFile.exists());
		access.DELETEObject(40, path);
		assertFalse(classFile.exists());
		// A model with no rows yields an empty list, not an exception.
		assertTrue(access.GETObjectsID(40).isEmpty());
	}

	@Test
	public void objectInstanceIsFilledFromTheObjectsTags() throws Exception {
		String path = folder.getRoot().getPath() + "/";
		Metatags title = metatag("inTitle", "String");
		Metatags pages = metatag("inPages", "Integer");
		ModelsAccess models = new ModelsAccess();
		models.POSTObject(new Models(50, title.getId(), 1, true), path);
		models.POSTObject(new Models(50, pages.getId(), 2, true), path);
		// The JSON keys are the metatags' logicnames. The String and the number fill inTitle and
		// inPages.
		Objects doc = (Objects) new ObjectsAccess().POSTObject(new Objects(50, "{\"inTitle\":\"Report\",\"inPages\":12}", "/docs/report.pdf"));

		AbstractModelClass instance = models.getObjectInstance(path, doc.getId());

		assertEquals(doc.getId(), instance.getId());
		assertEquals("Report", instance.getClass().getMethod("getinTitle").invoke(instance));
		// The boxed 12 is an Integer, so the getter must return an Integer for the values to be
		// equal.
		assertEquals(12, instance.getClass().getMethod("getinPages").invoke(instance));
	}
}
