/*
 * Parses the 744-byte header of a map file: a 4-byte tag that must spell TDTM, stamp and revision
 * ints, a 256-byte UTF-16 name, column and row shorts, origin coordinates stored as 32-byte text,
 * and an 8-byte data version. These fields use 344 bytes. The embedded name decides validity and
 * type, and getCityPrefix later takes the city abbreviation from it.
 */
package com.fenvalio.maps.mapfile;

import android.graphics.PointF;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * 地图文件头
 */
public class MapFileHeader {
	//文件标识为'TDTM'
	protected byte[] tag;
	public long     stamp;
	//版本号
	protected int   revision;
	//文件名（也是城市名）最大长度
	private static final int NAME_SIZE = 256;
	//地图名称
	public String   cityName;
	//列数
	public short    columns;
	//行数
	public short    rows;
	//地图的坐标原点
	public PointF   origin;
	//数据版本号
	public String   dataVersion;
	//文件头大小（字节）
	private static final int HEADER_SIZE = 744; 
	//数据结构版本号最大长度（字节）
	private static final int VERSION_SIZE = 8;
	//地图类型
	public int    	type;
	//整个文件大小（字节）
	public long    	fileSize;
	
	/**
	 * 构造地图文件头
	 */
	public MapFileHeader() {
		//文件标识
		tag    = new byte[4];
		origin = new PointF();
	}
	
	/**
	 * 从离线数据包文件中解析文件头
	 * @param name 离线数据包文件名
	 * @return 解析成功则返回true，否则返回false
	 */
	protected boolean parseHeader(String name) {
		boolean ret = false;
		File f = new File(name);

		if (!f.exists() || (f.length() < HEADER_SIZE)) {
			return ret;
		}
		fileSize = f.length();

		try {	
			RandomAccessFile file;
			byte[] b = new byte[HEADER_SIZE];
			
			file   = new RandomAccessFile(name, "r");
			file.read(b);
			
			BinaryReader br = new BinaryReader(b);
			//文件标识
			br.readBytes(tag, tag.length);
			if ((tag[0] != 'T') || (tag[1] != 'D') || (tag[2] != 'T') || (tag[3] != 'M')) {
				file.close();
				return ret;
			}
			//时间戳
			stamp = br.readInt();
			//版本号
			revision = br.readInt();
			//地图名称（Unicode）
			cityName = br.readUtf16String(NAME_SIZE);
			
			// Example: "bj_vec_w.map" gives type 2. "vec" is tested before "img", so a name
			// containing both counts as vector, and a name with neither is rejected.
			if (!cityName.endsWith("_w.map")) {
				file.close();
				return ret;
			}
			else if (cityName.indexOf("vec") >= 0) {	//判断类型：矢量
				type = 2;
			}
			else if (cityName.indexOf("img") >= 0) {	//影像
				type = 1;
			}
			else {
				file.close();
				return ret;
			}
			//列数
			columns = br.readShort();
			//行数
			rows = br.readShort();
			//地图的真实坐标原点
			origin.x = Float.parseFloat(br.readString(32));
			origin.y = Float.parseFloat(br.readString(32));			
			//数据版本号
			dataVersion = br.readString(VERSION_SIZE);
				
			file.close();
			
			//合法的离线数据包
			ret = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return ret;			
	}
	
	/**
	 * 获得城市前缀
	 * @return 字符串
	 */
	protected String getCityPrefix() {
		String s = null;

		if ((cityName == null) || (cityName.length() == 0)) {
			return s;
		}
		
		int l = cityName.indexOf("_");
	
		if (l >= 0) {
			// Example: "bj_vec_w.map" gives "bj"; a name with no underscore gives null.
			s = cityName.substring(0, l);
		}
		
		return s;
	}
}
