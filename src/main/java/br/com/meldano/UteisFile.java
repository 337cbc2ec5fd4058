package br.com.meldano;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * Arquivos: filtros de tipo, busca, copia, exclusao, gravacao e leitura (URL, FTP e XML).
 */
public class UteisFile {

	public static class FileExtention {
		public static final String[] IMAGENS_FILTER = { "jpe", "jpg", "jpeg", "png", "ico", "bmp", "gif", "tif", "pdf" };
		public static final String[] MOVIE_FILTER = { "avi", "mp4", "3gp", "wmv", "flv", "mov", "mkv" };

		/** O nome termina com uma das extensoes, sem diferenciar maiusculas. */
		public static boolean validate(String name, String... exts) {
			String lower = name.toLowerCase();
			for (String ext : exts) {
				if (lower.endsWith("." + ext.toLowerCase())) {
					return true;
				}
			}
			return false;
		}
	}

	public enum FileSearchMode {
		/** The name starts with the text, in any case. */
		START
	}

	public static File[] findFile(File dir, FileSearchMode mode, String[] texts) {
		List<File> found = new ArrayList<>();
		File[] files = dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			for (String text : texts) {
				if (name.startsWith(text.toLowerCase())) {
					found.add(f);
					break;
				}
			}
		}
		return found.toArray(new File[0]);
	}

	/** Copia o arquivo ou a pasta src para dentro de destDir. */
	public static boolean copyFile(File src, File destDir) {
		if (src == null || destDir == null || !src.exists()) {
			return false;
		}
		try {
			File dest = new File(destDir, src.getName());
			if (src.isDirectory()) {
				dest.mkdirs();
				File[] files = src.listFiles();
				for (File f : files == null ? new File[0] : files) {
					if (!copyFile(f, dest)) {
						return false;
					}
				}
				return true;
			}
			destDir.mkdirs();
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			ExceptionLog.log(e);
			return false;
		}
	}

	public static void deleteFile(File... files) {
		for (File f : files) {
			f.delete();
		}
	}

	public static void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.isDirectory()) {
				deleteFolder(f);
			} else {
				f.delete();
			}
		}
		folder.delete();
	}

	public static boolean write(File file, byte[] bytes) {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
			return true;
		} catch (Exception e) {
			ExceptionLog.log(e);
			return false;
		}
	}

	public static InputStream getInputStream(URL url) throws java.io.IOException {
		return url.openStream();
	}

	public static InputStream getInputStream(Ftp ftp) throws java.io.IOException {
		return new URL(ftp.getUrl()).openStream();
	}

	public static NodeList readFileXML(InputStream xml, String tag) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName(tag);
	}
}
