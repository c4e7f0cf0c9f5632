// Stand-in for the app's HTTP backend: reads the request fields, from a URL-encoded form or query
// and from the multipart/form-data bodies android-async-http sends with file uploads.
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

class Multipart {

	/** 表单或查询串：a=1&b=2 */
	static void form(String s, List<String[]> fields) throws Exception {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			fields.add(new String[] { URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8") });
		}
	}

	/** 按分隔线切开各段：带 filename 的是文件，其余是文本字段 */
	static void parse(byte[] b, String boundary, List<String[]> fields, List<byte[]> files) {
		byte[] d = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = find(b, Arrays.copyOfRange(d, 2, d.length), 0);
		while (pos >= 0) {
			int start = pos + d.length - 2;
			int next = find(b, d, start);
			int body = find(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || body < 0 || body > next)
				break;
			String head = new String(b, start, body - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, body + 4, next);
			int n = head.indexOf(" name=\"") + 7;
			if (head.contains("filename="))
				files.add(data);
			else
				fields.add(new String[] { head.substring(n, head.indexOf('"', n)),
						new String(data, StandardCharsets.UTF_8) });
			pos = next + 2;
		}
	}

	static int find(byte[] b, byte[] p, int from) {
		outer: for (int i = from; i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++)
				if (b[i + j] != p[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
