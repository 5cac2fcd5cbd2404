/*
 * Static tile helpers that return their results through one-element arrays. latLngToTile projects
 * a point with the shared MercatorProjection and splits the pixel into a 256-pixel tile index plus
 * a fraction within that tile. getResolution, isValidGrid and tileToBounds instead use an
 * equal-angle grid in which level n has 2^(n-1) cells per 180 degrees.
 */
package com.fenvalio.android.tiles;

import android.graphics.Point;
import android.graphics.PointF;

public class TileMath {

	final static double PI = Math.PI;
	final static double EARTH_RADIUS = 6378137.0;
	final static MercatorProjection projection = new MercatorProjection();

	private static double getEarthCircumference() {
		return 2 * EARTH_RADIUS * PI;
	}

	/**
	 * 计算等级分辨率（每个瓦片跨越的度数）。
	 */
	static double getResolution(int level) {
		// Level 3 gives 180 / 4, which is 45 degrees per tile.
		return 180.0 / (int) Math.pow(2, level - 1);
	}

	/**
	 * 取出最大x和最大y瓦片坐标
	 */
	static Point getMaxTileIndex(int level) {
		Point maxTileIndex = new Point();
		// Level 2 has 4 tiles per side, so the largest index on each axis is 3.
		int c = (int) Math.pow(2, level);
		maxTileIndex.x = c - 1;
		maxTileIndex.y = c - 1;
		return maxTileIndex;
	}

	/**
	 * 设置有效的经纬度。
	 */
	static boolean setLonLatIfValid(double lon, double lat, double[] out_lon, double[] out_lat) {
		// The bounds are inclusive, so exactly ±180 and ±90 are accepted. On rejection the output
		// arrays are left untouched.
		if (lon > 180 || lon < -180 || lat > 90 || lat < -90)
			return false;

		// set the answer
		out_lon[0] = lon;
		out_lat[0] = lat;

		return true;
	}


	/**
	 * 判断投影后屏幕坐标
	 */
	private static boolean isValidGrid(double lon, double lat, int level, int out_gridx, int out_gridy) {
		// check inputs
		if (lon > 180 || lon < -180 || lat > 90 || lat < -90 || level < 1 || level > 20)
			return false;

		// For example, level 2 gives n = 2 and a resolution of 90°. Longitude 0 and latitude 0
		// then give grid x 180/90 = 2 and grid y 2 - 90/90 = 1, so rows count down from the north.
		int n = (int) Math.pow(2, level - 1);

		double resolution = 180.0 / n;
		double[] gridx = new double[1];
		double[] gridy = new double[1];
		gridx[0] = 180 + lon;
		gridy[0] = 90 + lat;
		gridx[0] /= resolution;
		gridy[0] /= resolution;
		out_gridx = (int) gridx[0];
		out_gridy = (int) (n - gridy[0]);

		return true;
	}

	/**
	 * 经纬度转换成瓦片坐标。
	 */
	static boolean latLngToTile(double lon, double lat, int level, int[] out_tileXY, double[] out_subPosXY) {
		PointF pointF = new PointF();
		pointF.x = (float) lon;
		pointF.y = (float) lat;

		// result is pixel
		Point result = projection.toPixel(pointF, level);

		// x,y 像素对应到 z, x, y 瓦片
		out_tileXY[0] = result.x / 256;
		out_tileXY[1] = result.y / 256;
		
		out_subPosXY[0] = result.x / 256f - out_tileXY[0];
		out_subPosXY[1] = result.y / 256f - out_tileXY[1];
		
		return true;
	}

	/**
	 * 转换纬度
	 */
	static double latToMercatorY(double lat, int level) {
		// Returns the unitless Mercator y, ln(tan(45° + lat/2)). Latitude 0 gives 0.
		return Math.log(Math.tan(Math.toRadians(45 + lat / 2)));
	}

	static boolean setLonLat(double x_lon, double y_lat, double[] out_lon, double[] out_lat) {
		out_lon[0] = x_lon;
		out_lat[0] = y_lat;

		return true;
	}

	/**
	 * 取出瓦片范围。
	 */
	static boolean tileToBounds(int tileX, int tileY, int level, double[] out_minlon, double[] out_minlat,
			double[] out_maxlon, double[] out_maxlat) {
		int n = (int) Math.pow(2, level - 1);
		double resolution = 180.0 / n;

		// The tile arguments are divided by 256, so they are treated as pixel positions. For
		// example, with level 2 (n = 2, 90° per tile), x 512 spans longitude 0 to 90 and y 0 spans
		// latitude 0 to 90.
		out_minlon[0] = (tileX / 256d - n) * resolution;
		out_maxlon[0] = (tileX / 256d - n + 1) * resolution;

		out_minlat[0] = (n -tileY / 256d - 1) * resolution -90;
		out_maxlat[0] = (n-tileY / 256d) * resolution - 90;
		// These calls write each value back into the slot it was read from, so the outputs do not
		// change.
		setLonLat(out_minlon[0], out_minlat[0], out_minlon, out_minlat);
		setLonLat(out_maxlon[0], out_maxlat[0], out_maxlon, out_maxlat);
		return true;
	}
}
