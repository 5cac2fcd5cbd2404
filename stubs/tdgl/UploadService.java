/*
 * Stand-in for the "tdgl" backend's image upload (rest/upload image.upload, multipart field "file", WebService.uploadFile)
 * and for the file server that Activity_GuideReport and Constant.UPLODEFILEURL post to (/files/upload, multipart field
 * "Filedata"; -Dtourist.fileurl points them here). Files are kept in memory and served back at /files/NAME.
 * Also the head-image updates (head.update on rest/law, rest/guide, rest/business).
 */
package tdgl;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

final class UploadService {

	private UploadService() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;

		s.on("upload", "image.upload", r -> {
			String url = save(s, r, "file");
			JSONObject o = url == null ? BackendServer.error("没有收到图片") : BackendServer.ok("上传成功");
			o.put("path", url == null ? "" : url);
			return o;
		});
		s.on("files", "upload", r -> {
			String url = save(s, r, "Filedata");
			JSONObject o = url == null ? BackendServer.error("没有收到文件") : BackendServer.ok("上传成功");
			o.put("fileUrl", url == null ? "" : url);
			return o;
		});
		s.on("files", "get", r -> st.files.get(r.path.substring("/files/".length()).toLowerCase(Locale.ROOT)));

		// RequestHtmlData.upHeadImg*: an uploaded image's URL becomes the account's head image
		s.on("law", "head.update", r -> headUpdate(st, "officers", r.get("managerId"), "imgPath", r.get("imgPath")));
		s.on("guide", "head.update", r -> headUpdate(st, "guides", r.get("managerId"), "photo", r.get("imgPath")));
		s.on("business", "head.update", r -> headUpdate(st, "companies", r.get("managerId"), "images", r.get("imgPath")));
	}

	private static JSONObject headUpdate(Store st, String table, String id, String field, String imgPath) {
		JSONObject a = st.find(table, "id", id);
		if (a == null || imgPath.isEmpty()) {
			return BackendServer.error(a == null ? "账号不存在" : "缺少图片地址");
		}
		a.put(field, imgPath);
		return BackendServer.ok("头像修改成功");
	}

	/** Keeps the multipart file part `field` (or else the first file part); returns its URL, null when there is none. */
	private static String save(BackendServer s, BackendServer.Req r, String field) {
		Object[] part = filePart(r, field);
		if (part == null || ((byte[]) part[1]).length == 0) {
			return null;
		}
		String name = (String) part[0];
		String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
		if (!ext.matches("\\.[a-z0-9]{1,5}")) {
			ext = ".jpg";
		}
		String stored = UUID.randomUUID().toString().replace("-", "") + ext;
		s.store.files.put(stored, (byte[]) part[1]);
		return s.baseUrl.substring(0, s.baseUrl.length() - "/tdgl/".length()) + "/files/" + stored;
	}

	/** {filename, bytes} of a multipart/form-data file part. */
	private static Object[] filePart(BackendServer.Req r, String field) {
		int b = r.contentType.indexOf("boundary=");
		if (!r.contentType.startsWith("multipart/") || b < 0) {
			return null;
		}
		String boundary = r.contentType.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
		// ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		Object[] first = null;
		for (int at = body.indexOf(delim); at >= 0; ) {
			int next = body.indexOf("\r\n" + delim, at + delim.length());
			int headEnd = body.indexOf("\r\n\r\n", at);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = body.substring(at, headEnd);
			String filename = attribute(head, "filename");
			if (filename != null) {
				Object[] part = {new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
						Arrays.copyOfRange(r.body, headEnd + 4, next)};
				if (field.equals(attribute(head, "name"))) {
					return part;
				}
				first = first == null ? part : first;
			}
			at = next + 2;
		}
		return first;
	}

	private static String attribute(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 3;
		int to = head.indexOf('"', from);
		return to < 0 ? null : head.substring(from, to);
	}

	static String contentType(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : p.endsWith(".gif") ? "image/gif" : "application/octet-stream";
	}
}
