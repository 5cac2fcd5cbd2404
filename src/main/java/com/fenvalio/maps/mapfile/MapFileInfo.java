package com.fenvalio.maps.mapfile;

import android.graphics.PointF;

import com.fenvalio.maps.offline.MapType;

/**
 * 地图文件简要信息
 */
public class MapFileInfo {
	//文件名
	public String  name;
	//文件大小(字节)
	public long    size;
	//城市名（简写）
	public String city;
	//地图数据类型
	public int	   type;
	//数据版本
	public String  version;
	//中心点
	public PointF  center;
	//构图风格
	public int kind;

	/**
	 * 构造地图文件概要信息 
	 * @param fh 地图文件头
	 * @param name 文件名
	 */
	protected MapFileInfo(MapFileHeader fh, String name) {
		this.name  	   = name;
		this.size      = fh.fileSize;
		this.city      = fh.getCityPrefix();
		this.type	   = fh.type;
		this.version   = fh.dataVersion;
		// Shares the header's PointF object; changing one changes the other.
		this.center    = fh.origin;
		// .map headers always get kind 11.
		this.kind      = 11;
	
	}
	
	/**
	 * 构造地图文件概要信息 
	 * @param fh 地图数据文件头
	 * @param name 文件名
	 */
	protected MapFileInfo(DataFileHeader fh, String name) {
		this.name  	   = name;
		this.size      = fh.fileSize;
		this.city      = fh.city;
		// Data-file entries are always recorded as type 2, whatever their contents.
		this.type	   = 2;
		this.version   = fh.version;
		this.center    = fh.origin;
		// kind is 3 when the file name contains ".data", otherwise 11.
		if(!name.contains(".data"))
		{
			this.kind = 11;
		}
		else
		{
			this.kind = 3;
		}
	}
	
	/** 返回地图类型名 */
	public String getTypeName() {
		return MapType.toTypeName(type);
	}
}
