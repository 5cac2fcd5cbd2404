/*
 * Describes one map download: source URL, total size, bytes done, map type, city abbreviation,
 * data version and a status. The names of the finished file, its partial .tmp file and its .dinf
 * info file all come from the last URL segment. saveInfo writes a header line and then key=value
 * lines. loadInfo reads them back through parseInfo and marks the item paused, so a partly
 * downloaded item can be resumed after a restart.
 */
package com.fenvalio.maps.download;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import com.fenvalio.maps.offline.MapType;
import com.fenvalio.maps.offline.catalog.MapDownloadItem;

/**
 * 下载项
 */
public class DownloadInfo {
	/** 下载状态类型 */
	public enum DownloadStatus {
		STATUS_NONE,
		STATUS_LOADING,
		STATUS_PAUSE,
		STATUS_WAIT,
		STATUS_DONE,
	}
	
	//地图类型
	public int  		 type;
	//总大小（字节）
	public long          totalSize;
	//数据版本号
	public String        dataVersion;
	//已下载大小（字节）
	public long          progress;
	//下载URL
	public String 	     url;
	//城市名称缩写
	public String        cityName;
	
	//下载状态
	private DownloadStatus         status;
	//配置文件后缀值
	protected static final String INFO_EXT  = ".dinf";
	//下载临时文件后缀值
	private static final String TEMP_EXT    = ".tmp"; 
	//文件头标识
	private static final String INFO_HEAD   = "TIANDITU_MAPDOWNLOAD_INFO";
	
	/**
	 * 构造并初始化下载项状态类
	 */
	public DownloadInfo() {
		// Leaves every field empty for loadInfo to fill in; progress is not assigned here and
		// keeps Java's default of 0.
		cityName      = null;
		url           = null;
		totalSize     = 0;
		type          = 0;
		dataVersion   = null;
		//初始状态
		status        = DownloadStatus.STATUS_NONE;
	}
	
	/**
	 * 构造并初始化下载项状态类
	 * @param name 城市名称缩写
	 * @param md 地图下载项
	 */
	public DownloadInfo(String name, MapDownloadItem md) {
		// md must be non-null; the catalog fields are copied and no bytes count as downloaded yet.
		cityName      = name;
		totalSize     = md.totalSize;
		type          = md.type;
		dataVersion   = md.dataVersion;
		url           = md.url;
		//已下载0
		progress      = 0;
		//初始状态
		status        = DownloadStatus.STATUS_NONE;
	}
	
	/**
	 * 返回地图类型资源名	 
	 * @return 地图类型资源名
	 */
	public String getTypeName() {
		// The int type is written to the info file as a name and read back with
		// MapType.fromTypeName, so the two conversions must round-trip.
		return MapType.toTypeName(type);
	}
	
	/**
	 * 设定该下载项状态
	 * @param s 状态
	 */
	public void setStatus(DownloadStatus s) {
		status = s;
	}
	
	/**
	 * 获取该下载项状态
	 * @return 状态
	 */
	public DownloadStatus getStatus() {
		return status;
	}
	
	/**
	 * 获取该下载文件名（从URL中解析）
	 * @return 下载项文件名
	 */
	public String getFileName() {
		int i = url.lastIndexOf("/");
		
		if (i == -1) {
			return null;
		}
		
		return url.substring(i + 1);
	}
	
	/**
	 * 获取文件下载临时保存文件名
	 * @return 下载临时保存文件名
	 */
	public String getTempFileName() {
		String s = getFileName();
		
		if (s == null) {
			return null;
		}
		
		// Only the text after the last dot is replaced, so "a.b.map" becomes "a.b.tmp"; a name
		// with no dot gives null.
		int i = s.lastIndexOf(".");
		
		if (i == -1) {
			return null;
		}
		
		return s.substring(0, i) + TEMP_EXT;
	}
	
	/**
	 * 获取下载项配置文件保存文件名
	 * @return 下载项配置文件保存文件名
	 */
	public String getInfoFileName() {
		String s = getFileName();
		
		if (s == null) {
			return null;
		}
		
		// Same derivation as getTempFileName with another suffix: "bj_vec.map" becomes
		// "bj_vec.dinf".
		int i = s.lastIndexOf(".");
		
		if (i == -1) {
			return null;
		}
		
		return s.substring(0, i) + INFO_EXT;
	}
	
	/**
	 * 将下载项进度、状态等信息保存至配置文件
	 * @param path 配置文件路径
	 * @return 成功返回true，否则返回false
	 */
	protected boolean saveInfo(String path) {
		FileWriter fw = null;
		BufferedWriter bw = null;
		boolean ret = false;
		
		try {
			//先保证文件存在
			new File(path).createNewFile();
			// FileWriter truncates the file, so each save rewrites the whole record; null fields
			// are written as the text "null".
			fw = new FileWriter(path);
			bw = new BufferedWriter(fw);
			//写入文件头
			bw.write(INFO_HEAD);
			bw.newLine();
			//写入下载文件名
			bw.write("name=" + getFileName());
			bw.newLine();
			bw.write("totalsize=" + totalSize);
			bw.newLine();
			bw.write("progress=" + progress);
			bw.newLine();
			//地图类型名称
			bw.write("type=" + getTypeName());
			bw.newLine();
			bw.write("url=" + url);
			bw.newLine();
			//城市名缩写
			bw.write("cityname=" + this.cityName);
			bw.newLine();
			//写入数据版本号
			bw.write("dataversion=" + dataVersion);
			bw.newLine();
			
			bw.close();
			fw.close();
			
			// true is returned only after every line is written and both writers are closed; any
			// exception, including a null url in getFileName, gives false.
			ret = true;
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * 从配置文件中读取下载信息（完整）
	 * @param path 配置文件路径
	 * @return 返回true表示下载项信息完整，否则为false
	 */
	protected boolean loadInfo(String path) {
		BufferedReader br = null;
		boolean bRet = false; 
		
		try {
			br = new BufferedReader(new FileReader(path));
			bRet = parseInfo(br);
			
			br.close();
			
			if (bRet) {
				// A readable info file means a partial download exists, so the item starts out
				// paused rather than STATUS_NONE.
				status = DownloadStatus.STATUS_PAUSE;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bRet && (url != null);
	}
	
	private boolean parseInfo(BufferedReader br) throws IOException {
		String line = br.readLine();
		String value;
		
		// The whole first line, after trimming, must equal INFO_HEAD; otherwise nothing else is
		// read.
		if ((line == null) || !line.trim().equals(INFO_HEAD)) {
			return false;
		}
		
		line = br.readLine();
		
		while (line != null) {
			// Lines are trimmed, unknown keys are skipped, and a missing key leaves the field's
			// current value. A malformed number throws NumberFormatException, which loadInfo does
			// not catch.
			line      = line.trim();
	
			if (line.startsWith("name=")) {				
			}
			else if (line.startsWith("totalsize=")) {
				value = line.substring("totalsize=".length());
				this.totalSize = Long.parseLong(value);
			}
			else if (line.startsWith("progress=")) {
				value = line.substring("progress=".length());
				this.progress = Long.parseLong(value);
			}
			else if (line.startsWith("type=")) {
				value = line.substring("type=".length());
				this.type = MapType.fromTypeName(value); 
			}			
			else if (line.startsWith("url=")) {
				value = line.substring("url=".length());				
				this.url = value;
			}
			else if (line.startsWith("cityname=")) {
				value = line.substring("cityname=".length());
				this.cityName = value;
			}
			else if (line.startsWith("dataversion=")) {
				value = line.substring("dataversion=".length()).trim();
				this.dataVersion = value;
			}
			
			line = br.readLine();
		}
		
		// Once the header matches, any set of keys counts as success; loadInfo then checks url
		// separately.
		return true;
	}
}
