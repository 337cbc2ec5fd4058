/*
 * Builds PDFs in memory with PDFBox and returns their bytes, or null after logging any exception.
 * getPDF copies pages from several PDFs in order until a page cap is reached. imageToPDF turns
 * each image into one page of the image's own pixel size through addPage. Both end in save, which
 * writes the document out to a byte array.
 */
package br.com.meldano;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Montagem de PDFs: recorte de paginas e imagens como paginas.
 */
public class UteisPDF {

	/** As primeiras pages paginas dos PDFs, na ordem. */
	public static byte[] getPDF(int pages, byte[][] pdfs) {
		// With pages 3 and inputs of 2 and 2 pages, the result holds both pages of the first input
		// and the first page of the second. Every input is still loaded after the cap is reached.
		// Pages at 0 or below gives a document with no pages.
		try (PDDocument out = new PDDocument()) {
			java.util.List<PDDocument> abertos = new java.util.ArrayList<>();
			try {
				for (byte[] pdf : pdfs) {
					PDDocument doc = PDDocument.load(pdf);
					abertos.add(doc);
					for (PDPage page : doc.getPages()) {
						if (out.getNumberOfPages() < pages) {
							out.importPage(page);
						}
					}
				}
				// Saving happens before the finally block closes the sources, because imported
				// pages still draw on the resources of their source documents.
				return save(out);
			} finally {
				for (PDDocument doc : abertos) {
					doc.close();
				}
			}
		} catch (Exception e) {
			ExceptionLog.log(e);
			return null;
		}
	}

	/** Uma pagina por imagem, do tamanho da imagem; entradas nulas sao ignoradas. */
	public static byte[] imageToPDF(byte[][] images) {
		try (PDDocument doc = new PDDocument()) {
			for (byte[] image : images) {
				if (image != null) {
					addPage(doc, PDImageXObject.createFromByteArray(doc, image, null));
				}
			}
			return save(doc);
		} catch (Exception e) {
			ExceptionLog.log(e);
			return null;
		}
	}

	public static byte[] imageToPDF2(File image) {
		return imageToPDF(new byte[][] { UteisMetodos.toByte(image) });
	}

	private static void addPage(PDDocument doc, PDImageXObject img) throws Exception {
		PDPage page = new PDPage(new PDRectangle(img.getWidth(), img.getHeight()));
		doc.addPage(page);
		try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
			content.drawImage(img, 0, 0);
		}
	}

	private static byte[] save(PDDocument doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		return out.toByteArray();
	}
}
