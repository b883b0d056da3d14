/*
 * Builds model classes with Javassist: generateModelClass makes a subclass of AbstractModelClass
 * with one field, setter and getter for each map entry and writes it as a class file.
 * deleteClassFile removes that file, and classFile gives the path that both methods and Reloader
 * use, so a class is read from the same place it was written.
 */
package integration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewMethod;
import model.AbstractModelClass;

/**
 * Writes and deletes the class file of a model class (modelsClasses.C<id>) under the folder that the caller names
 *
 */
public class ModelClassGenerator {

	public static void generateModelClass(String modelClassPath, String className, Map<String, Class<?>> properties) throws Exception {
		try {
			ClassPool pool = new ClassPool(true);
			// Lets the pool find AbstractModelClass through that class's own loader as well as the
			// system path.
			pool.insertClassPath(new ClassClassPath(AbstractModelClass.class));
			CtClass ctClass = pool.makeClass(className, pool.get(AbstractModelClass.class.getName()));
			for (Map.Entry<String, Class<?>> property : properties.entrySet()) {
				// The field type is looked up by its class name, so a String property becomes a
				// java.lang.String field.
				CtField field = new CtField(pool.get(property.getValue().getName()), property.getKey(), ctClass);
				ctClass.addField(field);
				// The key is used as it stands, so key pages gives setpages and getpages.
				ctClass.addMethod(CtNewMethod.setter("set" + property.getKey(), field));
				ctClass.addMethod(CtNewMethod.getter("get" + property.getKey(), field));
			}
			ctClass.writeFile(modelClassPath);
		} catch (Exception e) {
			System.err.println(e);
			throw e;
		}
	}

	public static void deleteClassFile(String modelClassPath, String className) throws Exception {
		try {
			// A file that does not exist is not an error here.
			Files.deleteIfExists(classFile(modelClassPath, className));
		} catch (Exception e) {
			System.err.println(e);
			throw e;
		}
	}

	static Path classFile(String modelClassPath, String className) {
		// For example, folder target/models/ and class modelsClasses.C1 give
		// target/models/modelsClasses/C1.class.
		return Paths.get(modelClassPath, className.replace('.', '/') + ".class");
	}
}
