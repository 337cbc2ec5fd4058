/*
 * Checks the report preview, image resizing, image-to-PDF conversion, the album summary popup and
 * the print page for an image URL. pages counts a PDF's pages with PDFBox. printed takes a
 * preview's print link and reads the bytes its stream serves, so each test can compare the served
 * PDF with the pages shown on screen. Inputs come from the base class's generated PDFs and images,
 * written into a temporary folder when a test needs real files.
 */
package br.com.meldano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.VaadinTestCase;
import br.com.ellalix.AlbumPDF;
import br.com.ellalix.PrintPDFImg;

import com.vaadin.server.FileResource;
import com.vaadin.server.StreamResource;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinServletService;
import com.vaadin.ui.Image;
import com.vaadin.ui.Link;
import com.vaadin.ui.PopupView;
import com.vaadin.util.CurrentInstance;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.Mockito;

public class ImagesAndPdfTest extends VaadinTestCase {

	/**
	 * JUnit gives each test a new directory and deletes it afterwards, so the fixed file names
	 * used below never clash between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static int pages(byte[] pdf) throws Exception {
		// Try-with-resources closes the loaded document even when counting fails.
		try (PDDocument doc = PDDocument.load(pdf)) {
			return doc.getNumberOfPages();
		}
	}

	private static byte[] printed(PrintPDFImg view) throws Exception {
		// The first Link in the view is taken as the print link, and the caption assertion fails
		// the test if that is not so.
		Link print = findAll(Link.class, view).get(0);
		assertEquals("Imprimir", print.getCaption());
		// A resource other than a StreamResource would fail here with a ClassCastException.
		return read(((StreamResource) print.getResource()).getStreamSource().getStream());
	}

	@Test
	public void reportPreviewShowsEachPageFittedAndServesThePdf() throws Exception {
		PrintPDFImg view = attach(UteisVaadin.openRptImage(pdf(2)));
		attach(view);
		// A two-page PDF gives two direct children, and both are found as Image components.
		assertEquals(2, view.getComponentCount());
		assertEquals(2, findAll(Image.class, view).size());
		for (Image page : findAll(Image.class, view)) {
			// Each page is expected at 800 high, within a margin of 1, and narrower than 1280, so
			// pages are fitted by height.
			assertEquals(800, page.getHeight(), 1);
			assertTrue(page.getWidth() < 1280);
		}
		assertEquals(2, pages(printed(view)));

		// The second argument limits the preview to the first page, and the served PDF then has
		// one page too.
		PrintPDFImg cut = attach(UteisVaadin.openRptImage(pdf(3), 1));
		assertEquals(1, findAll(Image.class, cut).size());
		assertEquals(1, pages(printed(cut)));
	}

	@Test
	public void imagesAreResizedInsideTheBoxAndTurnedIntoPdfPages() throws Exception {
		File src = folder.newFile("foto.jpg");
		Files.write(src.toPath(), image(800, 600));
		File dst = new File(folder.getRoot(), "mini.jpg");
		// An 800x600 image in a 160x160 box keeps its aspect ratio: the factor is 160/800 = 0.2,
		// which gives 160x120.
		assertTrue(UteisImage.imageResize(src, dst, 160, 160));
		assertEquals(160, UteisImage.getImageSize(dst)[0], 0);
		assertEquals(120, UteisImage.getImageSize(dst)[1], 0);

		// The null entry adds no page, so two entries give one page, and the page is 80 wide, one
		// PDF unit per image pixel.
		byte[] pdf = UteisPDF.imageToPDF(new byte[][] { image(80, 60), null });
		try (PDDocument doc = PDDocument.load(pdf)) {
			assertEquals(1, doc.getNumberOfPages());
			assertEquals(80, doc.getPage(0).getMediaBox().getWidth(), 0);
		}
		// Bytes that are not an image give a width of 0 instead of an exception.
		assertEquals(0, UteisImage.getImageSize(new byte[] { 1, 2 })[0], 0);
	}

	@Test
	public void albumResumoShowsTheFirstPagesOfThePdfBesideTheMedia() throws Exception {
		File photo = folder.newFile("foto.jpg");
		Files.write(photo.toPath(), image(40, 30));
		Files.write(folder.newFile("catalogo.pdf").toPath(), pdf(6));
		// runCommerce is overridden with an empty body, so nothing it would do runs during the
		// test.
		AlbumPDF album = attach(new AlbumPDF() {
			@Override
			public void runCommerce(int key) {
			}
		});
		album.addMedia(photo, "Foto", "R$ 10", 1);
		// get() throws if no button has the caption "Resumo".
		findAll(com.vaadin.ui.Button.class, album).stream().filter(b -> "Resumo".equals(b.getCaption()))
				.findFirst().get().click();

		// The popup is looked up in appContent, not in the album.
		PopupView pop = findAll(PopupView.class, appContent).get(0);
		assertTrue(pop.isPopupVisible());
		PrintPDFImg view = (PrintPDFImg) pop.getContent().getPopupComponent();
		// Five images are expected, although the catalog has six pages.
		assertEquals(5, findAll(Image.class, view).size());
	}

	@Test
	public void imageUrlIsServedAndItsPrintPageShowsIt() throws Exception {
		// The mocked chain from service to servlet to context gives getURL an empty context path
		// without a servlet container. CurrentInstance makes the mock the current VaadinService.
		ServletContext context = Mockito.mock(ServletContext.class);
		Mockito.when(context.getContextPath()).thenReturn("");
		VaadinServlet servlet = Mockito.mock(VaadinServlet.class);
		Mockito.when(servlet.getServletContext()).thenReturn(context);
		VaadinServletService service = Mockito.mock(VaadinServletService.class);
		Mockito.when(service.getServlet()).thenReturn(servlet);
		CurrentInstance.set(VaadinService.class, service);
		try {
			String url = UteisVaadin.getURL(new FileResource(folder.newFile("foto.jpg")));
			// The connector id may be negative, and it is followed by a second number, then href
			// and the file name.
			assertTrue(url, url.matches("/APP/connector/-?\\d+/\\d+/href/foto.jpg"));
			assertEquals(1, findAll(Link.class, appContent).size());
		} finally {
			// Clearing the service in finally keeps the mock from reaching later tests.
			CurrentInstance.set(VaadinService.class, null);
		}

		HttpServletRequest request = Mockito.mock(HttpServletRequest.class);
		// The path carries the size and the source host, which the servlet copies into the img tag
		// as a protocol-relative src.
		Mockito.when(request.getPathInfo()).thenReturn("/size=800.0_600.0/source=127.0.0.1:8080/APP/connector/0/5/href/foto.jpg");
		HttpServletResponse response = Mockito.mock(HttpServletResponse.class);
		StringWriter page = new StringWriter();
		// The response writer wraps a StringWriter, so the produced HTML can be searched
		// afterwards.
		Mockito.when(response.getWriter()).thenReturn(new PrintWriter(page));
		new ImagePrintServlet().doGet(request, response);
		assertTrue(page.toString().contains("<img src=\"//127.0.0.1:8080/APP/connector/0/5/href/foto.jpg\" width=\"800.0\" height=\"600.0\">"));
	}
}
