package integration;

import java.nio.file.Files;

/**
 * Loads a model class anew from the file that ModelClassGenerator wrote: the name it is asked for is the folder
 * followed by the class name (modelsClasses.C<id>); every other name goes to the loader of the library
 *
 */
public class Reloader extends ClassLoader {

	static final String MODELS_PACKAGE = "modelsClasses.";

	public Reloader() {
		super(Reloader.class.getClassLoader());
	}

	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		int start = name.lastIndexOf(MODELS_PACKAGE);
		if (start < 0) {
			return super.loadClass(name);
		}
		String className = name.substring(start);
		try {
			byte[] bytes = Files.readAllBytes(ModelClassGenerator.classFile(name.substring(0, start), className));
			return defineClass(className, bytes, 0, bytes.length);
		} catch (Exception e) {
			System.err.println(e);
			throw new ClassNotFoundException(name, e);
		}
	}
}
