/*
 * Extracts archive entries into a folder and returns true on success, or false after logging any
 * exception. unZipFile reads a zip as a stream, while unZipJar walks a JarFile's entry list. Both
 * hand each entry and its open input to save, which writes it under the destination.
 */
package br.com.meldano;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracao de arquivos zip e jar/war numa pasta.
 */
public class UteisZip {

	public static boolean unZipFile(File file, String destDir) {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(file))) {
			return extract(in, new File(destDir));
		} catch (Exception e) {
			ExceptionLog.log(e);
			return false;
		}
	}

	public static boolean unZipJar(File file, String destDir) {
		try (JarFile jar = new JarFile(file)) {
			for (JarEntry entry : java.util.Collections.list(jar.entries())) {
				try (InputStream in = jar.getInputStream(entry)) {
					save(entry, in, new File(destDir));
				}
			}
			return true;
		} catch (Exception e) {
			ExceptionLog.log(e);
			return false;
		}
	}

	private static boolean extract(ZipInputStream in, File dest) throws Exception {
		ZipEntry entry;
		while ((entry = in.getNextEntry()) != null) {
			save(entry, in, dest);
		}
		return true;
	}

	/**
	 * Entry names resolve relative to dest. Parent folders are created first and existing files
	 * are overwritten. A failure midway leaves the entries already written on disk.
	 */
	private static void save(ZipEntry entry, InputStream in, File dest) throws Exception {
		File f = new File(dest, entry.getName());
		if (entry.isDirectory()) {
			f.mkdirs();
		} else {
			f.getParentFile().mkdirs();
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
