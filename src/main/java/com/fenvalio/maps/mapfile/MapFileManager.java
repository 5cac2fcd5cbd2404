/*
 * Keeps an in-memory list of the map files in one directory. scanFiles lists the names sorted
 * without regard to case and passes each .map or .data name to loadFile. loadFile tries
 * MapFileHeader first and then DataFileHeader, and adds a MapFileInfo when either succeeds.
 * filterByCity, findFile and deleteFile all work on that list, so they return null or find nothing
 * until a scan has run. The directory is joined to file names by plain concatenation, so it must
 * end with a path separator.
 */
package com.fenvalio.maps.mapfile;

import java.io.File;
import java.util.ArrayList;

import com.fenvalio.maps.util.StorageUtils;

/**
 * 地图文件管理器
 */
public class MapFileManager {
	//地图文件存放路径
	private String directory;
	private ArrayList<MapFileInfo> files = null;
	
	/**
	 * 设置地图文件路径
	 * @param path 路径
	 */
	public void setDirectory(String path) {
		directory = path;
	}
	
	/**
	 * 获得地图文件列表
	 * @return 文件列表
	 */
	public ArrayList<MapFileInfo> getFiles() {
		return files;
	}
	
	/**
	 * 扫描地图文件
	 * @return 文件数量
	 */
	public int scanFiles() {
		// With no directory, nothing is scanned and files stays null.
		if (directory == null) {
			return 0;
		}
		
		if (files == null) {
			files = new ArrayList<MapFileInfo>();
		}
		else {
			// The same list object is reused, so a list returned earlier by getFiles shows the new
			// scan.
			files.clear();
		}
		
		try {
			// An exception stops the scan, and entries already added stay in the list.
			for (String file: StorageUtils.listSortedFiles(directory, String.CASE_INSENSITIVE_ORDER)) {
				//基本格式检查
				if (file.endsWith(".map") || file.endsWith(".data")) {
					loadFile(file);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return files.size();
	}
	
	/**
	 * 根据城市名，过滤出相关的地图文件
	 * @param cityName 城市名
	 * @return 过滤得到的地图列表
	 */
	public ArrayList<MapFileInfo> filterByCity(String cityName) {
		if ((files == null) || (cityName == null) || (cityName.length() == 0)) {
			return null;
		}
		
		ArrayList<MapFileInfo> l = new ArrayList<MapFileInfo>();
		
		for (MapFileInfo info: files) {
			// This is a substring match, so "bj" also matches a city such as "bjx".
			if (info.city.contains(cityName)) {
				l.add(info);
			}
		}
		
		return l;		
	}
	
	/**
	 * 根据指定的城市、地图类型查找地图概要信息
	 * @param cityName 城市名
	 * @param type 地图类型
	 * @return 找到的地图概要信息，若没有则返回null
	 */
	public MapFileInfo findFile(String cityName, int type) {
		if ((files == null) || (cityName == null) || (cityName.length() == 0)) {
			return null;
		}
		
		for (MapFileInfo info: files) {
			// Unlike filterByCity, this needs an exact city match and the same type, and it
			// returns the first such entry.
			if (info.city.equals(cityName) && (info.type == type)) {
				return info;
			}
		}
		
		return null;
	}
	
	private boolean loadFile(String name) {
		MapFileHeader mfh = new MapFileHeader();
		DataFileHeader dfh = null;
		MapFileInfo info = null;
		boolean ret = false;
		
		// A .data file fails the TDTM tag check here and then falls through to the data header
		// parser.
		if (mfh.parseHeader(directory + name)) {
			info = new MapFileInfo(mfh, name);
		}
		else {			
			dfh = new DataFileHeader();
			
			if (dfh.parseHeader(directory + name)) {
				info = new MapFileInfo(dfh, name);
			}
		}			
		
		// The entry is added only when getFileStub returns null for its city and type.
		if ((info != null) && (getFileStub(info.city, info.type) == null)) {
			//加入列表
			files.add(info);
			ret = true;
		} 
		
		return ret;
	}
	
	/**
	 * 获取地图文件说明信息
	 * @param city 城市名
	 * @param type 地图类型
	 * @return 目前总是返回null
	 */
	public MapFileInfo getFileStub(String city, int type) {
		if (files != null && city == null) {
		}

		return null;
	}
	
	/**
	 * 删除文件，同时会从文件索引中删除
	 * @param info 地图文件概要信息
	 * @return 删除成功返回true，否则返回false
	 */
	public boolean deleteFile(MapFileInfo info) {
		String path = directory + info.name;
		boolean ret = false;
		
		// The entry is removed from the list only if the file on disk was deleted. The removal
		// uses equals, which MapFileInfo does not override, so it removes by identity.
		if (new File(path).delete()) {
			if (files != null) {
				files.remove(info);
			}
			
			ret = true;
		}
		
		return ret;
	}
}
