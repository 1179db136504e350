import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Extracts the platform's native libraries from the jar that contains IDA_JNILayer into folders
 * beside that jar, then loads them with System.load. getLibraries must run first, because it sets
 * the directory prefix and file list that copyAndLoadFiles uses both for extraction and for the
 * load paths. openOutputStream creates any missing folders along the way.
 */
public class NativeUtils {
	/**
	 * Both stay null when the OS name contains neither WIN nor MAC, or when the data model is
	 * neither 32 nor 64.
	 */
	private List<String> libraries = null;
	private String libraryPath = null;

	private NativeUtils() {
	}

	public static void loadLibraryFromJar() throws IOException {
		new NativeUtils().copyAndLoadFiles();
	}

	private void copyAndLoadFiles() throws IOException {
		getLibraries();
		// Going through a URI turns escapes such as %20 in the code source location into a usable
		// file path.
		File source = new File(URI.create(IDA_JNILayer.class.getProtectionDomain().getCodeSource().getLocation().toString()));
		String parentPath = source.getParentFile().getAbsolutePath();
		try (JarFile jar = new JarFile(source)) {
			Enumeration<JarEntry> enumEntries = jar.entries();
			while (enumEntries.hasMoreElements()) {
				JarEntry entry = enumEntries.nextElement();
				// Skips the entry equal to the prefix itself, which is the directory; every other
				// entry under the prefix is copied, whether it is in the list or not.
				if (entry.getName().startsWith(libraryPath) && !entry.getName().equals(libraryPath)) {
					// Keeps the jar-relative path, e.g. parent/res/win/x64/archive.dll, which is
					// the same path the load loop builds later.
					File targetFile = new File(parentPath + File.separator + entry.getName());
					InputStream is = IDA_JNILayer.class.getResourceAsStream("/" + entry.getName());
					if (is == null) {
						throw new FileNotFoundException("File " + entry.getName() + " was not found inside JAR.");
					}

					OutputStream os = null;
					byte[] buffer = new byte[1024];
					int readBytes;
					// An existing target file is left unchanged, and only its input stream is
					// closed.
					if (!targetFile.exists()) {
						os = NativeUtils.openOutputStream(targetFile);
						try {
							while ((readBytes = is.read(buffer)) != -1) {
								os.write(buffer, 0, readBytes);
							}
						} finally {
							os.close();
							is.close();
						}
					} else {
						is.close();
					}
				}
			}
			// Loading starts only after every entry has been extracted, and it follows list order.
			for (String library : libraries) {
				System.load(parentPath + File.separator + libraryPath + library);
			}
		} catch (IOException e) {
			throw new IOException("Error while copying files", e);
		}
	}

	/**
	 * Opens an output stream to the given file, creating missing parent
	 * directories.
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static FileOutputStream openOutputStream(File file) throws IOException {
		if (file.exists()) {
			if (file.isDirectory()) {
				throw new IOException("File '" + file + "' exists but is a directory");
			}
			if (file.canWrite() == false) {
				throw new IOException("File '" + file + "' cannot be written to");
			}
		} else {
			File parent = file.getParentFile();
			// getParentFile returns null for a bare file name, and in that case no folder is
			// created.
			if (parent != null && parent.exists() == false) {
				if (parent.mkdirs() == false) {
					throw new IOException("File '" + file + "' could not be created");
				}
			}
		}
		return new FileOutputStream(file);
	}

	private void getLibraries() {
		String model = System.getProperty("sun.arch.data.model");
		String osName = System.getProperty("os.name");
		if (model.equalsIgnoreCase("32")) {
			if (osName.toUpperCase().contains("WIN")) {
				libraries = Libraries.WINDOWS32_LIBRARIES;
				libraryPath = Libraries.WINDOWS32_LIBRARIES_PATH;
			} else if (osName.toUpperCase().contains("MAC")) {
				libraries = Libraries.MAC32_LIBRARIES;
				libraryPath = Libraries.MAC32_LIBRARIES_PATH;
			}
		} else if (model.equalsIgnoreCase("64")) {
			if (osName.toUpperCase().contains("WIN")) {
				libraries = Libraries.WINDOWS64_LIBRARIES;
				libraryPath = Libraries.WINDOWS64_LIBRARIES_PATH;
			} else if (osName.toUpperCase().contains("MAC")) {
				libraries = Libraries.MAC64_LIBRARIES;
				libraryPath = Libraries.MAC64_LIBRARIES_PATH;
			}
		}
	}

}
