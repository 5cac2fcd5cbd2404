package com.fenvalio.maps.mapfile;

import java.io.UnsupportedEncodingException;

/**
 * 简单二进制读取器
 */
public class BinaryReader {
	/**
	 * Reads little-endian values from a byte array and advances pos. There are no bounds checks,
	 * so reading past the end throws ArrayIndexOutOfBoundsException.
	 */
	byte[] buf;
	int pos;

	/**
	 * 使用缓存构造读取器 
	 * @param b 源二进制数据
	 */
	public BinaryReader(byte[] b) {
		buf = b;
		pos = 0;
	}
	
	/**
	 * 读取两字节整数(short)
	 * @return 读到的整数
	 */
	public short readShort() {
		//2字节整数
		short v = (short)((buf[pos] & 0xff) + (buf[pos + 1] & 0xff) * 256);
		
		// Low byte first: 0x34, 0x12 gives 0x1234.
		pos += 2;
		return v;
	}
	
	/**
	 * 读取一个字节
	 * @return 读到的数据
	 */
	public byte readByte() {
		pos += 1;
		return buf[pos - 1];
	}
	
	/**
	 * 读取指定长度的二进制数据
	 * @param bytes 存储空间
	 * @param count 读取长度
	 */
	public void readBytes(byte[] bytes, int count) {
		for (int i = 0; i < count; i++) {
			bytes[i] = buf[pos++];
		}
	}
	
	/**
	 * 读取4字节的整数
	 * @return 读到的值
	 */
	public int readInt() {		
		//byte[]值从低字节到高字节排列
		return (buf[pos++] & 0xff) + ((buf[pos++] & 0xff) << 8) +
			   ((buf[pos++] & 0xff) << 16) + ((buf[pos++] & 0xff) << 24);
	}
	
	/**
	 * 读取浮点数（float）
	 * @return 读到的值
	 */
	public float readFloat() {
		// Same byte order as readInt, then the bits are reinterpreted as an IEEE float.
		int value = ((buf[pos + 3] & 0xff) << 24) + ((buf[pos + 2] & 0xff) << 16) + 
				    ((buf[pos + 1] & 0xff) << 8) + (buf[pos] & 0xff);
		
		pos += 4;
		return Float.intBitsToFloat(value);
	}
	
	/**
	 * 读取字符串（GB2312编码）
	 * @param len 字符串最大长度
	 * @return 读到的字符串
	 */
	public String readString(int len) {
		//得到GB2312编码字符串
		int l = getStringLength(buf, len);
		String s = null;
		
		try {
			s = new String(buf, pos, l, "gb2312");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Always advances by the full field width len, not the decoded length, so fixed-size
		// fields stay aligned.
		pos += len;
		return s;
	}
	
	/**
	 * Counts bytes up to the first zero, capped at maxLength, e.g. "abc\0" with maxLength 8 gives
	 * 3.
	 */
	private int getStringLength(byte[] bytes, int maxLength) {
		int l = 0, p;
		
		for (p = 0; p < buf.length; p++) {
			if (buf[pos + p] == 0) {
				break;
			}
			
			l++;
			if (l >= maxLength) {
				l = maxLength;
				break;
			}
		}
		
		//字符串长度
		return l;
	}

	/**
	 * 读取UTF-16格式的字符串
	 * @param size 字符串最大长度
	 * @return 读到的字符串
	 */
	public String readUtf16String(int size) {
		int length	= 0;
		int len     = 0;
		// size is in bytes and each char takes two, so size 256 reads 128 chars. The unused slots
		// stay '\0' and are removed by trim.
		char c[]    = new char[size];
		
		while (len < size) {
			c[length++]   = (char)readShort();
			len		     += 2;
		}
		
		return String.copyValueOf(c).trim();
	}
}
