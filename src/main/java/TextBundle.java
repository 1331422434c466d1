/*
 * Reads a whole resource into memory, splits it into lines and stores each KEY=value pair in
 * entries, which getString and getInt then look up. Lines that start with # are skipped, and so
 * are lines with no = after their first character. A later line with the same key replaces the
 * earlier value.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A bundle of texts and settings read from a plain UTF-8 resource with one KEY=value a line. A
 * "\n" in a value is a line break.
 */
public final class TextBundle {

	public Hashtable entries = new Hashtable();

	/**
	 * utf8 false reads the file as ISO-8859-1; kind is the bundle's kind (2 the settings, 1 a
	 * data list) and both are read alike.
	 */
	public TextBundle(String path, boolean utf8, int kind) throws IOException {
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null)
			throw new IOException(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		// Reading stops at the first read that returns 0 or -1.
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		in.close();
		String[] lines = splitBy(new String(out.toByteArray(), utf8 ? "UTF-8" : "ISO-8859-1"), '\n');
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			// Strips the carriage return of a CR LF line end so that it does not end up in the key
			// or the value.
			if (line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);
			int eq = line.indexOf('=');
			if (eq > 0 && !line.startsWith("#")) {
				StringBuffer value = new StringBuffer(line.substring(eq + 1));
				// Deleting the backslash shifts the n to position j, which then becomes the
				// newline. The loop bound is read again on each pass, so it follows the shorter
				// buffer.
				for (int j = 0; j < value.length() - 1; j++)
					if (value.charAt(j) == '\\' && value.charAt(j + 1) == 'n') {
						value.deleteCharAt(j);
						value.setCharAt(j, '\n');
					}
				entries.put(line.substring(0, eq), value.toString());
			}
		}
	}

	/**
	 * A missing key gives "", so a test such as getString(key).equals("1") needs no null check.
	 */
	public String getString(String key) {
		Object value = entries.get(key);
		return value == null ? "" : value.toString();
	}

	public int getInt(String key, int defaultValue) {
		try {
			// The value is trimmed first, so " 5" gives 5. A missing key gives "", which fails to
			// parse and so returns defaultValue.
			return Integer.parseInt(getString(key).trim());
		} catch (Exception exception) {
			return defaultValue;
		}
	}

	/**
	 * "a|b||c" split on '|' gives "a", "b", "" and "c".
	 */
	public static String[] splitBy(String s, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = s.indexOf(separator, start)) >= 0) {
			parts.addElement(s.substring(start, end));
			start = end + 1;
		}
		// The part after the last separator is always added: "a|" gives "a" and "", and a string
		// with no separator gives just itself.
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
