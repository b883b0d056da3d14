/*
 * Each step feeds ids from the objects the service returns into the next request: the ids of the
 * two posted metatags go into both Models posts and into the link, and the id of the posted object
 * goes into the link and into getObjectInstance. The folder in modelClassPath is passed to both
 * Models posts and to getObjectInstance, so all three work on the same class files.
 */
import integration.MetatagValueAccess;
import integration.MetatagsAccess;
import integration.ModelsAccess;
import integration.ObjectMetatagAccess;
import integration.ObjectsAccess;
import model.AbstractModelClass;
import model.Metatags;
import model.Metatagvalue;
import model.Models;
import model.ObjectMetatag;
import model.Objects;

/**
 * The library in use, against the service at the settings' address: tags a document, finds it, and fills its model class.
 * Its one argument is the folder for the model classes (default target/models/).
 *
 */
public class DocMetatagExample {

	public static void main(String[] args) throws Exception {
		String modelClassPath = args.length > 0 ? args[0] : "target/models/";
		MetatagsAccess metatags = new MetatagsAccess();
		// The id sent is null, so later lines use the id of the returned Metatags, not of the one
		// built here.
		Metatags title = (Metatags) metatags.POSTObject(new Metatags(null, "title", "Title", "example", false, "String", true));
		Metatags pages = (Metatags) metatags.POSTObject(new Metatags(null, "pages", "Pages", "example", false, "Integer", true));

		ModelsAccess models = new ModelsAccess();
		// The two calls differ only in the metatag id and in the third value, 1 for title and 2
		// for pages.
		models.POSTObject(new Models(1, title.getId(), 1, true), modelClassPath);
		models.POSTObject(new Models(1, pages.getId(), 2, true), modelClassPath);

		Objects report = (Objects) new ObjectsAccess().POSTObject(new Objects(1, "{\"title\":\"Report\",\"pages\":12}", "/docs/report.pdf"));
		Metatagvalue value = (Metatagvalue) new MetatagValueAccess().POSTObject(new Metatagvalue("title", "Report"));
		ObjectMetatagAccess objectMetatags = new ObjectMetatagAccess();
		objectMetatags.POSTObject(new ObjectMetatag(report.getId(), title.getId(), value.getId()));

		// The search result is printed through its string form, whatever type SearchObject
		// returns.
		System.out.println("SearchObject(\"title\", \"Report\") found objects " + objectMetatags.SearchObject("title", "Report"));
		AbstractModelClass instance = models.getObjectInstance(modelClassPath, report.getId());
		// The accessor names are "get" plus the property key with no change of case, as
		// ModelClassGenerator builds them, so the title key gives gettitle; getMethod throws
		// NoSuchMethodException if the loaded class lacks it.
		System.out.println(instance.getClass().getName() + " filled: id " + instance.getId()
				+ ", title " + instance.getClass().getMethod("gettitle").invoke(instance)
				+ ", pages " + instance.getClass().getMethod("getpages").invoke(instance));
	}
}
