/*
 * Reads the fixed 96-byte header at the start of a data package and checks that its 8-byte tag
 * equals "TDTVMap". The header holds fixed-width city, version and description strings followed by
 * six little-endian floats for the origin and bounds. parseHeader fills the public fields, and
 * returns false for a missing file, a file shorter than the header, a wrong tag or any exception.
 */
package com.fenvalio.maps.mapfile;

import android.graphics.PointF;
import android.graphics.RectF;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * 地图数据文件头
 */
public class DataFileHeader {
	//标识
	public String tag;
	//城市名称缩写
	public String city;
	//版本号
	public String version;
	//描述
	public String description;
	//构图行政区原点
	public PointF  origin;
	//矩形显示范围
	public RectF   bounds;
	//整个文件大小（字节）
	public long    fileSize;
	
	private static final int TAG_SIZE     = 8;
	private static final int CITY_SIZE    = 16;
	private static final int VERSION_SIZE = 16;
	private static final int DESC_SIZE    = 32;
	/**
	 * The strings take 8 + 16 + 16 + 32 = 72 bytes and six 4-byte floats take 24, for 96 in total.
	 */
	private static final int HEADER_SIZE  = 96;
	
	/**
	 * 构造地图数据文件头
	 */
	public DataFileHeader() {
		origin = new PointF();
		bounds = new RectF();
	}
	
	/**
	 * 从离线数据包文件中解析文件头
	 * @param name 离线数据包文件名
	 * @return 解析成功则返回true，否则返回false
	 */
	protected boolean parseHeader(String name) {
		boolean ret = false;
		File f = new File(name);

		if (!f.exists()) {
			return ret;
		}

		// fileSize is set even when parsing later fails.
		fileSize = f.length();
		if (fileSize < HEADER_SIZE) {
			return ret;
		}
	
		try {	
			RandomAccessFile file;
			byte[] b = new byte[HEADER_SIZE];
			
			file   = new RandomAccessFile(name, "r");
			file.read(b);
			
			BinaryReader br = new BinaryReader(b);
			//文件标识，长度8
			tag = br.readString(TAG_SIZE);
			if (!tag.equals("TDTVMap")) {
				file.close();
				return ret;
			}
			//城市名称，长度16
			city = br.readString(CITY_SIZE);
			//版本号，长度16
			version = br.readString(VERSION_SIZE);
			//描述，长度32
			description = br.readString(DESC_SIZE);
			//地图真实坐标原点X,Y
			origin.x = br.readFloat();
			origin.y = br.readFloat();
			//bounds
			bounds.left   = br.readFloat();
			// The floats are stored in the order left, bottom, right, top.
			bounds.bottom = br.readFloat();
			bounds.right  = br.readFloat();
			bounds.top    = br.readFloat();
				
			file.close();
			
			//合法的离线数据包
			ret = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return ret;			
	}	
}
