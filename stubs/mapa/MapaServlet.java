/*
 * Stand-in for the map site that br.com.ellalix.Maps shows in its frame (the real one cannot be
 * had here): a plain page at /mapa/ that only shows the coordinates and zoom read from its hash,
 * #lang=pt&lat=...&lon=...&z=...
 */
package mapa;

import java.io.IOException;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet("/mapa/*")
@SuppressWarnings("serial")
public class MapaServlet extends HttpServlet {

    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Mapa</title></head>"
            + "<body><p id=\"coordenadas\"></p><script>"
            + "var p = {};"
            + "location.hash.substring(1).split('&').forEach(function (kv) {"
            + "  var i = kv.indexOf('=');"
            + "  if (i > 0) p[kv.substring(0, i)] = decodeURIComponent(kv.substring(i + 1));"
            + "});"
            + "document.getElementById('coordenadas').textContent ="
            + "  'Latitude ' + (p.lat || '?') + ', longitude ' + (p.lon || '?') + ', zoom ' + (p.z || '?');"
            + "</script></body></html>";

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write(PAGE);
    }
}
