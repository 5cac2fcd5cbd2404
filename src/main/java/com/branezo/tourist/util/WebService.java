/*
 * Sends form POST requests through OkHttpUtils and forwards each response or error to the optional
 * HttpResponseListener passed to the constructor. It also offers a blocking multipart upload over
 * HttpURLConnection and a fixed-URL GET. post joins relative paths to Config.BASEURL;
 * postToCustomerChart, upload and uploadFile join them to the static webHttpRoot, so that field
 * must be set first. postGeoAPL takes a full URL. The static constants name REST service paths and
 * result codes.
 */
package com.branezo.tourist.util;

import com.branezo.tourist.Config;
import com.branezo.tourist.ui.manager.fragment.statistical.FragmentCustomer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;
import java.util.UUID;

import okhttp3.Call;

public class WebService {

	private static final String CHARSET = "utf-8"; // 设置编码
	private static final String TAG = "uploadFile";
	/**
	 * 1000 * 100 * 1000 = 100,000,000 ms, used in uploadFile as both the connect timeout and the
	 * read timeout.
	 */
	private static final int TIME_OUT = 1000 * 100 * 1000; // 超时时间
	/**
	 * May be null, in which case every callback ignores the outcome.
	 */
	public HttpResponseListener httpResponseListener = null;

	public interface HttpResponseListener {
		public void onResult(String response);

		public void onError(Call call, Exception e);
	}

	public WebService() {
	}

	public WebService(HttpResponseListener httpResponseListener) {
		this.httpResponseListener = httpResponseListener;
	}

	public void post(String webservice, HashMap<String, String> params) {
		// Each map entry becomes a form field. The request runs asynchronously, so the method
		// returns before any callback fires.
		PostFormBuilder pfb = OkHttpUtils.post().url(Config.BASEURL + webservice);
		Iterator it = params.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			pfb.addParams(key, params.get(key));
		}
		pfb.toString();
		pfb.build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				if (httpResponseListener != null) {
					httpResponseListener.onError(call, e);
				}
			}

			@Override
			public void onResponse(String response) {
				if (httpResponseListener != null) {
					httpResponseListener.onResult(response);
				}
			}
		});
	}

	public void postToCustomerChart(String webservice, HashMap<String, String> params) {
		// Unlike post, the base here is webHttpRoot, not Config.BASEURL.
		PostFormBuilder pfb = OkHttpUtils.post().url(this.webHttpRoot + webservice);
		Iterator it = params.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			pfb.addParams(key, params.get(key));
		}
		pfb.toString();
		pfb.build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				if (httpResponseListener != null) {
					httpResponseListener.onError(call, e);
				}
			}

			@Override
			public void onResponse(String response) {
				if (httpResponseListener != null) {
					httpResponseListener.onResult(response);
					// The raw response is spliced into a JavaScript call as its argument, so it
					// must be a valid JavaScript expression such as JSON. This happens only when a
					// listener is set, and FragmentCustomer.webview_customer must already exist.
					FragmentCustomer.webview_customer.loadUrl("javascript:showHolidays(" + response + ")");
				}
			}
		});
	}

	public void postGeoAPL(String webservice, HashMap<String, String> params) {
		// webservice is the whole URL here; no base is prepended.
		PostFormBuilder pfb = OkHttpUtils.post().url(webservice);
		Iterator it = params.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			pfb.addParams(key, params.get(key));
		}
		pfb.build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				if (httpResponseListener != null) {
					httpResponseListener.onError(call, e);
				}
			}

			@Override
			public void onResponse(String response) {
				if (httpResponseListener != null) {
					httpResponseListener.onResult(response);
				}
			}
		});
	}

	public void urlConnection() {

		// Fetches one fixed URL and prints the whole body. Any failure is caught, and an empty
		// string is printed instead.
		try {
			URL url = new URL("http://192.168.100.22/tdgl/rest/sign?method=sign.save&username=demo_user&password=PASSWORD_PLACEHOLDER&type=hotel&format=json");
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			String obt = readInStream(in);
			System.out.print(obt);
		} catch (Exception e) {
			System.out.print("");
		}
	}

	private String readInStream(InputStream inStream) {
		// The \A delimiter matches only at the start of input, so the single token is the whole
		// stream. An empty stream gives "".
		Scanner s = new Scanner(inStream).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	public void upload(String webService, HashMap<String, String> map, File file) {
		PostFormBuilder pfb = OkHttpUtils.post().url(this.webHttpRoot + webService);
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next().toString();
			pfb.addParams(key, map.get(key));
		}
		// The file part is named file, and its filename is a random UUID plus .jpg whatever the
		// file's real name. The connect timeout is 100000 ms.
		pfb.addFile("file", UUID.randomUUID().toString() + ".jpg", file).build().connTimeOut(100000L).execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				if (httpResponseListener != null) {
					httpResponseListener.onError(call, e);
				}
			}

			@Override
			public void onResponse(String response) {
				if (httpResponseListener != null) {
					httpResponseListener.onResult(response);
				}
			}
		});
	}

	public static String uploadFile(File file) {
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--";
		String LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		// If webHttpRoot is still empty, this URL has no scheme, so new URL throws
		// MalformedURLException; it is caught below and the method returns null.
		String RequestURL = webHttpRoot + webserviceUpload + "?method=image.upload&format=json";
		String result = null;
		try {
			URL url = new URL(RequestURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			// With a null file no body is sent and no response is read, so the method returns
			// null.
			if (file != null) {
				OutputStream outputSteam = conn.getOutputStream();
				DataOutputStream dos = new DataOutputStream(outputSteam);
				StringBuffer sb = new StringBuffer();
				// The body holds one part: --boundary and CRLF, the part headers, a blank line,
				// the file bytes, a CRLF, then --boundary-- and CRLF to close the form.
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				InputStream is = new FileInputStream(file);
				byte[] bytes = new byte[1024];
				int len = 0;
				// Copies the file in 1024-byte chunks; read returns -1 at end of file.
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
				is.close();
				dos.write(LINE_END.getBytes());
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
				dos.write(end_data);
				dos.flush();

				int res = conn.getResponseCode(); // 得到响应码
				// Any status other than 200 leaves result null.
				if (res == 200) {
					InputStream input = conn.getInputStream(); // 得到响应输入流
					String encoding = conn.getContentEncoding();// 获取内容编码
					InputStreamReader isr = new InputStreamReader(conn.getInputStream());
					BufferedReader reader = new BufferedReader(isr);
					StringBuffer sbf = new StringBuffer();
					String str;
					while ((str = reader.readLine()) != null) {
						// readLine strips line breaks, so each line is re-terminated with \n, the
						// last one included.
						sbf.append(str + "\n");
					}
					reader.close();
					reader = null;
					isr.close();
					isr = null;
					conn.disconnect();
					conn = null;
					result = sbf.toString();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static final String FAILURE = "0";

	public static final String SUCCESS = "1";

	public static String versionURL = "";

	public static String appId = "";

	public static String webserviceGeoAPI = "";

	/**
	 * Empty until set elsewhere; postToCustomerChart, upload and uploadFile prepend it to their
	 * service path.
	 */
	public static String webHttpRoot = "";

	/**
	 * Service paths relative to a base URL, as in webHttpRoot + webserviceUpload in uploadFile.
	 */
	public static final String webserviceEmergency = "rest/emergency";

	public static final String webserviceSign = "rest/sign";

	public static final String webserviceMatters = "rest/matters";

	public static final String webserviceBusiness = "rest/business";

	public static final String webserviceUpload = "rest/upload";

	public static final String webserviceManger = "rest/management";

	public static final String webserviceItem = "rest/item";

	public static final String webserviceContract = "rest/tourist";

	public static final String webserviceGuide = "rest/guide";

	public static final String webserviceLaw = "rest/law";

}
