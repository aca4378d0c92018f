/* Part of the stand-in for the app's own servers (they can't be had here): a small JSON reader and
 * writer on plain JDK types, so the stand-in needs nothing beyond the JDK. Objects read as
 * LinkedHashMap<String, Object>, arrays as ArrayList<Object>, numbers as Long or Double. */
package appserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Parses one JSON value; IllegalArgumentException when the text is not JSON. */
	static Object parse(String text) {
		if (text == null) {
			throw new IllegalArgumentException("no JSON");
		}
		Json p = new Json(text);
		Object v = p.value();
		p.ws();
		if (p.i != p.s.length()) {
			throw new IllegalArgumentException("trailing text at " + p.i);
		}
		return v;
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	private Object value() {
		ws();
		if (i >= s.length()) {
			throw new IllegalArgumentException("unexpected end");
		}
		char c = s.charAt(i);
		if (c == '{') {
			i++;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			ws();
			if (peek('}')) {
				return m;
			}
			do {
				ws();
				if (s.charAt(i) != '"') {
					throw new IllegalArgumentException("key expected at " + i);
				}
				String k = string();
				ws();
				expect(':');
				m.put(k, value());
				ws();
			} while (peek(','));
			expect('}');
			return m;
		}
		if (c == '[') {
			i++;
			List<Object> l = new ArrayList<Object>();
			ws();
			if (peek(']')) {
				return l;
			}
			do {
				l.add(value());
				ws();
			} while (peek(','));
			expect(']');
			return l;
		}
		if (c == '"') {
			return string();
		}
		if (s.startsWith("true", i)) {
			i += 4;
			return Boolean.TRUE;
		}
		if (s.startsWith("false", i)) {
			i += 5;
			return Boolean.FALSE;
		}
		if (s.startsWith("null", i)) {
			i += 4;
			return null;
		}
		int start = i;
		// Any run of sign, digit, dot and exponent characters is taken and handed to Long.valueOf
		// or Double.valueOf. So forms that JSON forbids, such as "+5", "01" or ".5", are read,
		// while integers outside the long range are refused.
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		String num = s.substring(start, i);
		if (num.length() == 0) {
			throw new IllegalArgumentException("value expected at " + start);
		}
		try {
			if (num.indexOf('.') < 0 && num.indexOf('e') < 0 && num.indexOf('E') < 0) {
				return Long.valueOf(num);
			}
			return Double.valueOf(num);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad number " + num);
		}
	}

	private boolean peek(char c) {
		if (i < s.length() && s.charAt(i) == c) {
			i++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!peek(c)) {
			throw new IllegalArgumentException("'" + c + "' expected at " + i);
		}
	}

	private String string() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (i >= s.length()) {
				throw new IllegalArgumentException("open string");
			}
			char c = s.charAt(i++);
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = s.charAt(i++);
			switch (e) {
			case 'n': sb.append('\n'); break;
			case 't': sb.append('\t'); break;
			case 'r': sb.append('\r'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'u':
				sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				i += 4;
				break;
			// An unknown escape keeps its character, where JSON would refuse the string.
			default: sb.append(e);
			}
		}
	}

	/** Writes maps, lists, strings, numbers, booleans and null as JSON text. */
	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(v, sb);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(Object v, StringBuilder sb) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof String) {
			quote((String) v, sb);
		} else if (v instanceof Number || v instanceof Boolean) {
			// Double NaN and infinities are appended as NaN or Infinity, which JSON has no literal
			// for.
			sb.append(v);
		} else if (v instanceof Map) {
			sb.append('{');
			Iterator<Map.Entry<String, Object>> it = ((Map<String, Object>) v).entrySet().iterator();
			boolean first = true;
			while (it.hasNext()) {
				Map.Entry<String, Object> e = it.next();
				// Entries whose value is null are left out, so a map holding only "a" mapped to
				// null is written as {}.
				if (e.getValue() == null) {
					continue;
				}
				if (!first) {
					sb.append(',');
				}
				first = false;
				quote(e.getKey(), sb);
				sb.append(':');
				write(e.getValue(), sb);
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			List<Object> l = (List<Object>) v;
			for (int k = 0; k < l.size(); k++) {
				if (k > 0) {
					sb.append(',');
				}
				write(l.get(k), sb);
			}
			sb.append(']');
		} else {
			quote(String.valueOf(v), sb);
		}
	}

	private static void quote(String str, StringBuilder sb) {
		sb.append('"');
		for (int k = 0; k < str.length(); k++) {
			char c = str.charAt(k);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	/** A map in insertion order, built from name/value pairs. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k + 1 < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}
}
