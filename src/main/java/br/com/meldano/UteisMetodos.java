package br.com.meldano;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Metodos gerais: valores nulos, arquivos, validadores e formatos.
 */
public class UteisMetodos {

	public static String nz(Object value, String def) {
		return value == null ? def : value.toString();
	}

	public static int nz(Object value, int def) {
		Number n = toNumber(value);
		return n == null ? def : n.intValue();
	}

	public static long nz(Object value, long def) {
		Number n = toNumber(value);
		return n == null ? def : n.longValue();
	}

	public static float nz(Object value, float def) {
		Number n = toNumber(value);
		return n == null ? def : n.floatValue();
	}

	public static double nz(Object value, double def) {
		Number n = toNumber(value);
		return n == null ? def : n.doubleValue();
	}

	@SuppressWarnings("unchecked")
	public static <T extends java.util.Date> T nz(Object value, T def) {
		if (value != null && def != null && def.getClass().isInstance(value)) {
			return (T) value;
		}
		return def;
	}

	private static Number toNumber(Object value) {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value == null) {
			return null;
		}
		String s = value.toString().trim();
		try {
			return Long.valueOf(s);
		} catch (NumberFormatException e) {
			try {
				return Double.valueOf(s);
			} catch (NumberFormatException e2) {
				return null;
			}
		}
	}

	public static String getExtension(File file) {
		String name = file.getName();
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1);
	}

	public static byte[] toByte(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			return null;
		}
	}

	public static String join(String[] values, String sep) {
		return values == null ? "" : String.join(sep, values);
	}

	public static <T> Collection<T> iterToColl(Iterator<T> i) {
		Collection<T> list = new ArrayList<>();
		while (i.hasNext()) {
			list.add(i.next());
		}
		return list;
	}

	public static String reverse(String value) {
		return new StringBuilder(value).reverse().toString();
	}

	public static String removerAcentos(String value) {
		return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	public static boolean validateCPF(String cpf) {
		if (cpf == null || !cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}")) {
			return false;
		}
		return checkDigit(cpf, 9, 10) && checkDigit(cpf, 10, 11);
	}

	// Digito verificador modulo 11 na posicao len, com pesos de peso inicial ate 2.
	private static boolean checkDigit(String digits, int len, int peso) {
		int soma = 0;
		for (int i = 0; i < len; i++) {
			soma += (digits.charAt(i) - '0') * peso--;
			if (peso < 2) {
				peso = 9;
			}
		}
		int resto = soma % 11;
		int dv = resto < 2 ? 0 : 11 - resto;
		return dv == digits.charAt(len) - '0';
	}

	public static boolean validateCNPJ(String cnpj) {
		if (cnpj == null || !cnpj.matches("\\d{14}") || cnpj.matches("(\\d)\\1{13}")) {
			return false;
		}
		return checkDigit(cnpj, 12, 5) && checkDigit(cnpj, 13, 6);
	}

	public static boolean validateCEP(String cep) {
		return cep != null && cep.matches("\\d{8}");
	}

	public static boolean validateCPFCNPJ(String value) {
		String digits = nz(value, "").replaceAll("\\D", "");
		return digits.length() == 11 ? validateCPF(digits) : validateCNPJ(digits);
	}

	public static boolean validateEmail(String email) {
		return email != null && email.matches("(?i)[a-z0-9._%+-]+@[a-z0-9.-]+\\.[a-z]{2,}");
	}

	public static boolean validatePlacaAuto(String placa) {
		return placa != null && placa.matches("(?i)[a-z]{3}-?\\d{4}");
	}

	public static String formatCurrency(Double value) {
		return NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(value).replace('\u00a0', ' ');
	}

	// Codifica espacos e caracteres fora do ASCII em UTF-8, mantendo a URL inteira valida.
	public static String getURLEncode(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			if (b <= ' ' || b == '%' || b == '"' || b == '<' || b == '>' || b == 127) {
				sb.append(String.format("%%%02X", b & 0xff));
			} else {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	public static boolean isOnline(String host) {
		try {
			return InetAddress.getByName(host).isReachable(2000);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isSystemWin() {
		return System.getProperty("os.name").toLowerCase().contains("win");
	}

	public static String getIPRemote(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if (ip != null && ip.trim().length() > 0) {
			return ip.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}

	public static Properties getProperties(File file) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (Exception e) {
			ExceptionLog.log(e);
		}
		p.setProperty("configfile", file.getPath());
		return p;
	}

	public static boolean putProperties(Properties p, File f, String key, String value) {
		p.setProperty(key, value);
		return store(p, f);
	}

	public static boolean removerProperties(Properties p, File f, String key) {
		p.remove(key);
		return store(p, f);
	}

	private static boolean store(Properties p, File f) {
		Properties file = new Properties();
		file.putAll(p);
		file.remove("configfile");
		try (OutputStream out = new FileOutputStream(f)) {
			file.store(out, null);
			return true;
		} catch (Exception e) {
			ExceptionLog.log(e);
			return false;
		}
	}
}
