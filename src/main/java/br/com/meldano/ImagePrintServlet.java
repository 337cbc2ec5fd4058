package br.com.meldano;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A pagina de impressao que UteisVaadin.openImage abre: /imgprint/size=W_H/source=URL mostra a
 * imagem da URL (sem o protocolo) em W x H e chama a impressao.
 */
@WebServlet("/imgprint/*")
@SuppressWarnings("serial")
public class ImagePrintServlet extends HttpServlet {

	private static final Pattern PATH = Pattern.compile("/size=([0-9.]+)_([0-9.]+)/source=(.+)");

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Matcher m = PATH.matcher(UteisMetodos.nz(request.getPathInfo(), ""));
		if (!m.matches()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String source = m.group(3);
		if (request.getQueryString() != null) {
			source += "?" + request.getQueryString();
		}
		source = (source.startsWith("/") ? "" : "//") + source;
		response.setContentType("text/html;charset=UTF-8");
		response.getWriter().write("<!DOCTYPE html><html><body onload=\"window.print()\"><img src=\""
				+ source.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\" width=\"" + m.group(1)
				+ "\" height=\"" + m.group(2) + "\"></body></html>");
	}
}
