package br.com.meldano;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expressoes regulares montadas a partir de mascaras: '#' e um digito, '?' uma letra e o resto
 * e literal.
 */
public class Regex {

	private final Pattern pattern;

	public Regex(String regex) {
		pattern = Pattern.compile(regex);
	}

	public boolean isValid(String value) {
		return pattern.matcher(value).matches();
	}

	public int findStart(String value) {
		Matcher m = pattern.matcher(value);
		return m.find() ? m.start() : -1;
	}

	private static String classOf(char c) {
		return c == '#' ? "0-9" : c == '?' ? "a-zA-Z" : null;
	}

	// ###.###.###-## -> ^[0-9\.\-]*$
	public static String getRegexValid(String mask) {
		Set<String> parts = new LinkedHashSet<>();
		for (char c : mask.toCharArray()) {
			String cls = classOf(c);
			parts.add(cls != null ? cls : "\\" + c);
		}
		return "^[" + String.join("", parts) + "]*$";
	}

	// ###.###.###-## -> ([0-9]{3})([0-9]{3})([0-9]{3})([0-9]{2})
	public static String getRegexGroup(String mask) {
		StringBuilder sb = new StringBuilder();
		Matcher m = Pattern.compile("#+|\\?+").matcher(mask);
		while (m.find()) {
			sb.append("([").append(classOf(m.group().charAt(0))).append("]{").append(m.group().length()).append("})");
		}
		return sb.toString();
	}

	// ###.###.###-## -> $1.$2.$3-$4
	public static String getReplacementRegex(String mask) {
		StringBuffer sb = new StringBuffer();
		Matcher m = Pattern.compile("#+|\\?+").matcher(mask);
		int k = 1;
		while (m.find()) {
			m.appendReplacement(sb, "\\$" + k++);
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
