/*
 * Converts between longitude/latitude in degrees and pixel positions on a Mercator world map at 20
 * zoom levels, using per-level tables that the constructor fills once. toPixel and toLonLat are
 * inverses of each other up to integer rounding. The two array methods convert degrees to and from
 * a projected plane that has no zoom level.
 */
package com.fenvalio.android.tiles;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * 墨卡托投影
 */
public class MercatorProjection {

	// 级别数量
	int levelCount = 20;
	// 圆周率
	double pi = 3.14159265358979324;
	// 度转弧度，弧度转度
	double degToRad = pi / 180, radToDeg = 180 / pi;
	// 瓦片尺寸数组
	private double[] resolutions = new double[levelCount];
	private double[] pixelsPerRadian = new double[levelCount];
	private Point[] origins = new Point[levelCount];
	private double[] tileSizes = new double[levelCount];

	// 构造函数
	public MercatorProjection() {
		int tileSize = 256;
		Point origin;

		// Each level doubles the map width, starting at 256 pixels: level 0 is 256 wide and level
		// 3 is 2048 wide.
		for (int i = 0; i < levelCount; i++) {
			origin = new Point();
			// The origin is the middle of the map, so longitude 0 and latitude 0 land on the
			// centre pixel.
			origin.x = origin.y = tileSize / 2;
			resolutions[i] = tileSize / 360d;
			pixelsPerRadian[i] = tileSize / (2d * pi);
			origins[i] = origin;
			tileSizes[i] = tileSize;
			tileSize *= 2;
		}
	}

	double clamp(double x, double min, double max) {
		return Math.min(Math.max(x, min), max);
	}

	public Point toPixel(PointF point, int zoomLevel) {
		Point result = new Point();
		Point origin = origins[zoomLevel];
		result.x = (int) round(origin.x + point.x * resolutions[zoomLevel]);
		// The sine is clamped so that the log below stays finite at the poles. Latitude 0 gives f
		// = 0 and log(1) = 0, so y equals origin.y.
		double f = clamp(Math.sin(point.y * degToRad), -0.9999, 0.9999);
		// The factor is negative so that northern latitudes get smaller y values, which places
		// north at the top.
		result.y = (int) round(origin.y + 0.5d * Math.log((1 + f) / (1 - f)) * -pixelsPerRadian[zoomLevel]);
		return result;
	}

	public PointF toLonLat(Point point, int zoomLevel) {
		PointF result = new PointF();
		Point origin = origins[zoomLevel];
		result.x = (float) ((point.x - origin.x) / resolutions[zoomLevel]);
		// This undoes the y formula of toPixel. A pixel above the origin gives a positive f and so
		// a northern latitude.
		double f = (point.y - origin.y) / -pixelsPerRadian[zoomLevel];
		result.y = (float) ((2 * Math.atan(Math.exp(f)) - 0.5 * pi) * radToDeg);
		return result;
	}

	double round(double x) {
		// Rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
		return Math.floor(0.5 + x);
	}
	
	// 经纬度转墨卡托投影
	public double[] lonLatToMercator(double X,double Y)
	{
		double x = X*20037508.34/180;
		// The latitude is mapped through log(tan(45° + lat/2)) in degrees and then scaled onto the
		// same axis as x.
		double y = Math.log(Math.tan((90+Y)*Math.PI/360))/(Math.PI/180);
		y = y*20037508.34/180;
		double result[] = {x,y};
		return result;
	}
	// 墨卡托投影转经纬度
	public double[] mercatorToLonLat(double X,double Y){
		double x = X/20037508.34*180;
		double y = Y/20037508.34*180;
		// The inverse of the latitude step in lonLatToMercator, applied after scaling y back to
		// degrees.
		y= 180/pi*(2*Math.atan(Math.exp(y*pi/180))-pi/2);
		double[] result =  {x,y};
		return result;
	}
}
