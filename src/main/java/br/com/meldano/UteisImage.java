package br.com.meldano;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Imagens: paginas de PDF como imagem, tamanho, escala e redimensionamento.
 */
public class UteisImage {

	/** Uma imagem PNG por pagina; pages 0 converte todas. */
	public static byte[][] pdfToImage(InputStream pdf, int pages) {
		try (PDDocument doc = PDDocument.load(pdf)) {
			return render(doc, pages, "png");
		} catch (Exception e) {
			ExceptionLog.log(e);
			return new byte[0][];
		}
	}

	/** Uma imagem JPEG por pagina; null quando falha. */
	public static byte[][] pdfToImage(File pdf) {
		try (PDDocument doc = PDDocument.load(pdf)) {
			return render(doc, 0, "jpg");
		} catch (Exception e) {
			ExceptionLog.log(e);
			return null;
		}
	}

	private static byte[][] render(PDDocument doc, int pages, String type) throws Exception {
		int n = doc.getNumberOfPages();
		if (pages > 0 && pages < n) {
			n = pages;
		}
		PDFRenderer renderer = new PDFRenderer(doc);
		byte[][] images = new byte[n][];
		for (int i = 0; i < n; i++) {
			images[i] = toBytes(renderer.renderImageWithDPI(i, 96, ImageType.RGB), type);
		}
		return images;
	}

	private static byte[] toBytes(BufferedImage image, String type) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, type, out);
		return out.toByteArray();
	}

	private static float[] size(BufferedImage img) {
		return img == null ? new float[] { 0, 0 } : new float[] { img.getWidth(), img.getHeight() };
	}

	public static float[] getImageSize(File file) {
		try {
			return size(ImageIO.read(file));
		} catch (Exception e) {
			return new float[] { 0, 0 };
		}
	}

	public static float[] getImageSize(byte[] image) {
		try {
			return size(ImageIO.read(new ByteArrayInputStream(image)));
		} catch (Exception e) {
			return new float[] { 0, 0 };
		}
	}

	/** O maior {w,h} de mesma proporcao que cabe em maxW x maxH. */
	public static float[] getImageScale(float w, float h, float maxW, float maxH) {
		float scale = Math.min(maxW / w, maxH / h);
		return new float[] { w * scale, h * scale };
	}

	public static float[] getImageScale(File file, float maxW, float maxH) {
		float[] s = getImageSize(file);
		return getImageScale(s[0], s[1], maxW, maxH);
	}

	public static float[] getImageScale(byte[] image, float maxW, float maxH) {
		float[] s = getImageSize(image);
		return getImageScale(s[0], s[1], maxW, maxH);
	}

	private static BufferedImage resize(BufferedImage src, float w, float h) {
		float[] s = getImageScale(src.getWidth(), src.getHeight(), w, h);
		int nw = Math.max(1, Math.round(s[0]));
		int nh = Math.max(1, Math.round(s[1]));
		BufferedImage dst = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, nw, nh, null);
		g.dispose();
		return dst;
	}

	/** Grava em dst a imagem src reduzida para caber em w x h. */
	public static boolean imageResize(File src, File dst, float w, float h) {
		try {
			BufferedImage img = ImageIO.read(src);
			String ext = UteisMetodos.getExtension(dst).toLowerCase();
			return img != null && ImageIO.write(resize(img, w, h), ext.isEmpty() ? "jpg" : ext, dst);
		} catch (Exception e) {
			ExceptionLog.log(e);
			return false;
		}
	}

	public static byte[] imageResize(byte[] image, float w, float h) {
		try {
			return toBytes(resize(ImageIO.read(new ByteArrayInputStream(image)), w, h), "jpg");
		} catch (Exception e) {
			ExceptionLog.log(e);
			return null;
		}
	}
}
