/*
 * Validates and parses the header of a tile pack file. isValidFile reads the first 16384 + 4096
 * bytes into one buffer and checks a four-byte magic. It then walks a running offset through the
 * total length, the checksum, a 128-character name, the row and column counts, the text-encoded
 * centre and level, and 20 index entries, storing each value through the private setters. Finally
 * it sums the 16384 bytes that follow the entries as unsigned values and compares the sum with the
 * stored checksum. The getters return their defaults until a parse has reached the matching field.
 */
package com.fenvalio.android.tiles;

import com.fenvalio.android.maps.GeoPoint;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * t包索引<br> 
 * T包文件头：<br> 
 * 	-数据总长度				4<br> 
 * 	-包头校验字节				4<br> 
 * 	-文件名/地图ID			256<br> 
 * 	-行数					2<br> 
 * 	-列数					2<br> 
 * 	-中心点x					32<br> 
 * 	-中心点y					32<br> 
 * 	-文件版本				8<br> 
 * 		-每个块数据结构： 
 * 		-文件偏移位置			4<br> 
 * 		-数据长度				4<br> 
 * 		-数据版本				4<br> 
 * 		-行					4<br> 
 * 		-列					4<br> 
 * 	-校验数据					16384<br> 
 */
public class OfflinePackIndex {
	//索引数据块大小
	private int blockSize = 16*1024;
	//地图类型 1-影像 2-矢量
	private int mapType = 0;
	//中心点
	private GeoPoint center = new GeoPoint(0, 0);
	//行、列
	private int gridWidth = 16;
	private int gridHeight = 1;
	//级别
	private int zoomLevel = 0;
	//	数据总长度
	private int dataLength = 0;
	//	偏移索引参数
	private IndexEntry[] entries = null;
	//T包文件本地存储位置
	private String filePath = null;
	//t包名称
	private String mapName = null;
	//t包头描述
	private String header = null;
	/**
	 * 索引结构体
	 */
	public class IndexEntry {
		//文件偏移位置
		public int offset = 0;
		//数据版本
		public int mapId = 0;
		//数据长度
		public int length = 0;
		//行
		public int rowIndex = 0;
		//列
		public int colIndex = 0;
	}
	
	protected void setGridSize(int width,int height){
		gridWidth = width;
		gridHeight = height;
	}

	/**
	 * 获取指定索引
	 */
	protected IndexEntry getEntry(int index) {
		if (entries != null) {
			return entries[index];
		}
		return null;
	}
	
	protected void setEntries(IndexEntry[] entry){
		entries = entry;
	}

	protected int getGridWidth() {
		return gridWidth;
	}

	protected int getGridHeight() {
		return gridHeight;
	}

	private void setCenter(GeoPoint _center) {
		center = _center;
	}

	protected GeoPoint getCenter() {
		return center;
	}

	private void setMapType(int _mapType) {
		mapType = _mapType;
		
	}
	protected int getMapType(){
		return mapType;
	}
	
	private void setMapName(String _name) {
		mapName = _name;
	}

	protected String getMapName() {
		return mapName;
	}

	private void setZoomLevel(int zoom) {
		zoomLevel = zoom;
	}

	protected int getZoomLevel() {
		return zoomLevel;
	}

	protected int getDataLength() {
		return dataLength;
	}
	private void setDataLength(int length){
		dataLength = length;
	}
	
	protected String getHeader() {
		return header;
	}
	private void setHeader(String head){
		header = head;
	}

	protected String getFilePath() {
		return filePath;
	}
	
	private void setFilePath(String path){
		filePath = path;
	}
	
	/**
	 * 检查t包文件是否存在并完整
	 * 正确的t包文件: md5=昆明昆明_w.vec_18_16_1 md5=昆明昆明_w.vec_18_16_1.t
	 * 错误的t包文件: ab232b9a096e328e8cc1eaf0d2869e03=昆明昆明_w.vec_18_16_1__new.t
	 */
	public boolean isValidFile(String filename) {
		if (filename == null || filename.length() == 0)
			return false;
		File file = new File(filename);
		// Rejects files shorter than 16384 bytes. A read that returns fewer bytes than the buffer
		// holds leaves the rest of the buffer zero, and zeros add nothing to the checksum.
		if (file.length() < blockSize) {
			return false;
		}
		try {

			byte[] buffer = new byte[blockSize+4096];
			//校验区
			byte[] chkBuf = new byte[4];
			// 打开文件
			RandomAccessFile in = new RandomAccessFile(filename, "r");
			// 获取数据索引
			in.read(buffer);
			//包头校验字符串
			if ( (char)buffer[0] == 'T' 
					&& (char)buffer[1] == 'D' 
					&& (char)buffer[2] == 'T' 
					&& (char)buffer[3] == 'M') {
				// 初始化
				int pos = 4;
				//数据总长度
				for (int j = 0;j<4;j++){ 
					chkBuf[j] = buffer[pos];
					pos++;
				}
				setDataLength(readInt(chkBuf));
				
				//包头校验字节
				for (int j = 0;j<4;j++){ 
					chkBuf[j] = buffer[pos];
					pos++;
				}
				int srcSum = readInt(chkBuf);
				
				//文件名\地图id 128unicode字符
				char[] bytes = new char[128];
				char[] byte0 = new char[2];
				int i = 0,j=0;
				
				// Each of the 128 characters is a little-endian 16-bit value. Only the first two
				// bytes of chkBuf are filled here, and readShort uses only those two.
				for(i=0;i<bytes.length;i++){
					
					for(j=0;j<2;j++){
						byte0[j] = (char)buffer[pos];
						pos++;
					}
					
					for (j = 0;j<2;j++){ 
						chkBuf[j] = (byte)byte0[j];
					}
					bytes[i] = (char) readShort(chkBuf);
				}
				String name = String.copyValueOf(bytes);// 地图名称
				setHeader(name);
				String[]  _names = name.split("\\.");
				// If the part of the name before the first dot does not end in "_w", the file is
				// deleted from disk and rejected.
				if(_names[0].endsWith("_w") == true){
					
				}else{
					in.close();
					file.delete();
					return false;
				}
				// A name containing "vec" sets map type 2 and "img" sets type 1. Any other name is
				// rejected but the file is kept.
				if(name.indexOf("vec") >=0 ){
					setMapType(2);
				} else if (name.indexOf("img") >= 0){
					setMapType(1);
				} else {
					in.close();
					return false;
				}
				// The map name is everything before the first underscore in the header name.
				setMapName(name.substring(0, name.indexOf("_")));
				
				// 行数
				for (j = 0;j<2;j++){ 
					chkBuf[j] = buffer[pos];
					pos++;
				}
				// The row count is read first and becomes the grid height.
				int _height = readShort(chkBuf);
				// 列数
				for (j = 0;j<2;j++){
					chkBuf[j] = buffer[pos];
					pos ++;
				}
				int _width = readShort(chkBuf);
				
				setGridSize(_width,_height);
				double x = 0;
				double y = 0;

				char[] _center = new char[32];
				i = 0;
				// 中心点经度
				for(j=0;j<32;j++){  
					_center[i] = (char)buffer[pos];
					i++;
					pos++;
				}
				// The centre is stored as two 32-byte ASCII strings. A parse failure throws, which
				// the catch below turns into false.
				x = Double.parseDouble(String.copyValueOf(_center));
				i = 0;
				_center = new char[32];
				// 中心点纬度
				for(j=0;j<32;j++){  
					_center[i] = (char)buffer[pos];
					i++;
					pos++;
				}
				y = Double.parseDouble(String.copyValueOf(_center));
				// The second value, latitude, is passed first. Both values are scaled by 1,000,000
				// and truncated to int.
				setCenter(new GeoPoint((int)(y*1000000),(int)(x*1000000)));
				
				i = 0;
				_center = new char[8];
				// 级别
				for(j=0;j<8;j++){
					_center[i] = (char)buffer[pos];
					i++;
					pos++;
				}
				setZoomLevel(Integer.parseInt(String.copyValueOf(_center)));
				
				IndexEntry[] _entries = new IndexEntry[20];
				for(i = 0;i<_entries.length;i++){
					_entries[i] = new IndexEntry();
					//偏移位置
					for(j = 0;j<4;j++){
						chkBuf[j] = buffer[pos];
						pos++;
					}
					_entries[i].offset = readInt(chkBuf);
					//数据长度
					for(j = 0;j<4;j++){
						chkBuf[j] = buffer[pos];
						pos++;
					}
					_entries[i].length = readInt(chkBuf);
					//数据版本
					for(j = 0;j<4;j++){
						chkBuf[j] = buffer[pos];
						pos++;
					}
					_entries[i].mapId = readInt(chkBuf);
					//行
					for(j = 0;j<4;j++){
						chkBuf[j] = buffer[pos];
						pos++;
					}
					_entries[i].rowIndex = readInt(chkBuf);
					//列
					for(j = 0;j<4;j++){
						chkBuf[j] = buffer[pos];
						pos++;
					}
					_entries[i].colIndex = readInt(chkBuf);
				}
				setEntries(_entries);
				
				//读取校验字节
				int count = 0;
				// Up to here pos has advanced 4+4+4+256+2+2+32+32+8 = 344 bytes plus 20 entries of
				// 20 bytes, which gives 744. The sum therefore covers bytes 744 through 17127, all
				// inside the 20480-byte buffer.
				for(i=0;i< blockSize;i++){
					if(buffer[pos] < 0){
						count += buffer[pos] + 256;
					} else {
						count += buffer[pos];
					}
					pos++;
				}
				// The file path is set only after the name, centre, level and entries have all
				// parsed.
				setFilePath(filename);
				in.close();
				//比较校验和
				return count == srcSum;
				
			} else {
				in.close();
				return false;
			}
		} catch (Exception e) {
			// Any exception, from reading or from parsing numbers, ends in a false return.
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 读四字节转换为int
	 */
	private int readInt(byte[] b) {
		short []bytes = new short[4];
		for(int i=0;i<4;i++){ 
			if (b[i] >= 0) { 
				bytes[i] = (short) b[i]; 
			} else { 
				bytes[i] = (short) (b[i] + 256); 
			}
		}
		// 低位在前
		return (bytes[0] + (bytes[1] << 8) + (bytes[2] << 16) + (bytes[3] << 24));

	}
	/**
	 * 读两字节转换为short
	 */
	private short readShort(byte[] b) {
		short []bytes = new short[2];
		for(int i=0;i<2;i++){ 
			if (b[i] >= 0) { 
				bytes[i] = (short) b[i]; 
			} else { 
				bytes[i] = (short) (b[i] + 256); 
			}
		}
		// 低位在前
		return (short) (bytes[0] + (bytes[1] << 8));
	}
}
