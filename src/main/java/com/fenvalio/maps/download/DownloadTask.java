/*
 * Downloads a URL into a local file on a background thread and resumes from the file's current
 * length with an HTTP Range header. start asks the server for the content length, compares it with
 * the file size, opens the file at the right offset and launches the worker. run streams the
 * response body into the file and records the outcome in status. stop clears worker, which the
 * read loop checks after each chunk. Callers poll getStatus, where non-negative values are states
 * and negative values are errors, and getDownloadedBytes.
 */
package com.fenvalio.maps.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.fenvalio.maps.util.StorageUtils;

/**
 * 下载任务类
 */
public class DownloadTask implements Runnable {
	//下载模式类型
	protected static final int MODE_RESTART = 0;
	protected static final int MODE_RESUME = 1;

	//业务状态类型
	protected static final int STATE_IDLE = 0;
	protected static final int STATE_DONE = 1;
	protected static final int STATE_DOWNLOADING = 2;
	
	//错误类型
	protected static final int ERROR_UNKNOWN = -1;
	protected static final int ERROR_HTTP = -2;
	protected static final int ERROR_TIMEOUT = -3;
	protected static final int ERROR_DISK_FULL   = -4;
	
	//连接超时参数：20秒
	private static final int CONNECT_TIMEOUT = 20000;
	/**
	 * Both 20000 ms limits reach only the client built in run from params; fetchContentLength uses
	 * a client without them.
	 */
	private static final int SOCKET_TIMEOUT = 20000;
	
	//待存储文件路径
	private String filePath			= null;
	//下载地址
	protected String url			= null;
	//业务状态
	private int  status            	= STATE_IDLE;
	//断点续传地图起始位置，默认为0
	private long startOffset       = 0;
	//已经下载字节总量
	private long downloaded        = 0;
	
	//输出文件
	private RandomAccessFile outputFile = null;
	
	//HTTP参数变量
	private HttpParams params     = null;
	//HTTP请求GET
	private HttpGet request       = null;
	//下载服务
	private Thread worker         = null;
	
	/**
	 * 初始化下载对象
	 * @param path 本地保存路径
	 * @param url  下载地址
	 */
	public DownloadTask(String path, String url) {
		filePath = path;
		this.url = url;
		
		params = new BasicHttpParams();
		//超时设定
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

		//请求
		request = new HttpGet();
	
		status  = STATE_IDLE;
	}
	
	/**
	 * 开始下载
	 * @param mode 下载模式, 0表示重新下载；1表示继续下载
	 * @return 是否启动成功
	 */
	protected boolean start(int mode) {
		File file  = new File(filePath);
		//下载文件总大小
		long total = 0;
		boolean ret = true;
		String encodedURL;
		
		// Deleting the file makes file.length() 0, so the restart begins at offset 0.
		if (mode == MODE_RESTART) {
			try {
				//删除文件
				file.delete();
			} catch (Exception e) {				
				status = ERROR_UNKNOWN;
				e.printStackTrace();
				return false;
			}
		} 

		try {
			//防止URL中含有空格
			encodedURL = url.replaceAll(" ", "%20");
			//下载文件大小
			total = fetchContentLength(encodedURL);
			//断点续传起始位置
			startOffset  = file.length();
			downloaded   = 0;
			
			// HttpEntity reports a negative length when the size is unknown, so that case also
			// counts as done. No thread is started and the result is true.
			if (startOffset >= total) {
				status  = STATE_DONE;
				return ret;
			}
			
			//续传模式下从已有文件末尾继续写入，否则从开头写入
			outputFile = new RandomAccessFile(file, "rw");
			
			if (mode == MODE_RESUME) {
				outputFile.seek(startOffset);
			}
			
			request.setURI(URI.create(encodedURL));
			request.setHeader("Range", "bytes=" + startOffset + '-');
			status  = STATE_DOWNLOADING;
		} catch (Exception e) {			
			status = ERROR_UNKNOWN;
			e.printStackTrace();
			return false;
		}
		
		// worker is set before the thread runs, so run's null check passes.
		worker = new Thread(this);
		worker.start();
		
		return ret;
	}
	
	/**
	 * 停止下载
	 */
	protected void stop() {
		if (worker != null) {
			// Clearing worker makes the read loop stop at its next chunk with ERROR_UNKNOWN.
			worker.interrupt();
			worker = null;
		}
		
		if (outputFile != null) {
			try {
				outputFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获得文件大小
	 * @param url 下载地址
	 * @return 文件大小
	 * @throws Exception 异常包括域名无法解析，URL错误等
	 */
	private long fetchContentLength(String url) throws Exception {
		HttpClient cli;
		cli  = new DefaultHttpClient();

		// A plain GET used only for its length header; network or URL failures throw, and start
		// turns them into ERROR_UNKNOWN.
		HttpResponse res = cli.execute(new HttpGet(url));
		return res.getEntity().getContentLength();		
	}
	
	public void run() {
		//线程已经停止
		if (worker == null) {
			status = ERROR_UNKNOWN;
			return;
		}

		try {
			//HTTP客户端进行超时设定
			HttpClient httpClient = new DefaultHttpClient(params);
			HttpResponse response = httpClient.execute(request);
			//检查HTTP状态
			int statusCode = response.getStatusLine().getStatusCode();
			// 206 means the Range was honoured; 200 means the whole file is being sent; any other
			// code is ERROR_HTTP.
			if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
				status = ERROR_HTTP;
				return;
			}
			//服务器不支持断点续传（返回200及完整内容）时从头写入
			if (statusCode == HttpStatus.SC_OK) {
				// A 200 body begins at byte 0, so writing from 0 and zeroing startOffset keeps
				// getDownloadedBytes equal to the bytes received.
				outputFile.seek(0);
				startOffset = 0;
			}
			
			InputStream inStream = response.getEntity().getContent();
			int byteRead;
			byte[] bytes = new byte[1024];
			
			//循环读取数据流，直到结束
			while ((byteRead = inStream.read(bytes)) != -1) {
				//下载已被停止
				if (worker == null) {
					status = ERROR_UNKNOWN;
					break;
				}
				outputFile.write(bytes, 0, byteRead);
				downloaded += byteRead;
			}
			
			inStream.close();
			// The status is only raised to DONE if nothing else changed it, so ERROR_UNKNOWN set
			// after a stop is kept.
			if (status == STATE_DOWNLOADING) {
				status = STATE_DONE;
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			status = ERROR_TIMEOUT;			
		} catch (IOException e) {
			e.printStackTrace();
			//如果磁盘剩余空间过少，只能是因为磁盘空间不足引起异常的
			if (StorageUtils.getSdCardFreeSize() <= (1 * 1024 * 1024)) {
				status = ERROR_DISK_FULL;
			}
			else {
				status = ERROR_UNKNOWN;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			status = ERROR_UNKNOWN;
		}
		
		if (outputFile != null) {
			try {
				outputFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获得下载文件大小
	 * @return 下载文件大小
	 */
	protected long getDownloadedBytes() {
		// Example: offset 300 plus 200 bytes read in this session gives 500.
		return downloaded + startOffset;
	}
	
	/**
	 * 获得当前下载项状态
	 * @return 状态，包括{STATE_IDLE, STATE_DOWNLOADING, STATE_DONE} 和
	 *         {ERROR_UNKNOWN, ERROR_HTTP, ERROR_TIMEOUT, ERROR_DISK_FULL}	 
	 */
	protected int getStatus() {
		return status;
	}
}
