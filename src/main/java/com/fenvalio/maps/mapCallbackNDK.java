/*
 * Renders map labels into a shared ARGB bitmap: POI icons cut from an icon sheet chosen by screen
 * density, road names drawn letter by letter, and outlined text. It also holds helpers for text
 * measurement, GB character conversion, zlib inflation and queuing download tasks. OnSizeChanged
 * rebuilds the bitmap and canvas that every draw call uses. SetFont sets the paints that later
 * draw calls use, so it must come before them. The constructor sets a static Handler that carries
 * redraw requests.
 */
package com.fenvalio.maps;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.fenvalio.android.tiles.CacheDirs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class mapCallbackNDK {
	DownloadManager downloader;
	
	/**
	 * Every draw call paints into this layer; OnSizeChanged recycles it and replaces it, so
	 * callers must not keep a reference across a resize.
	 */
	public Bitmap bitmap;
	Canvas canvas;
	private Paint textPaint	= null;
	private Paint strokePaint;
	private Paint fillPaint;
	
	public Bitmap poiIcon;
	/**
	 * Edge length in pixels of one icon cell: sheet width / GRID_SIZE once the sheet loads,
	 * otherwise it stays 20.
	 */
	public int	poiSize	= 20;

	// number of icon cells per row in the poi icon sheet
	private static final int GRID_SIZE = 14;

	public mapCallbackNDK(int width, int height, Handler h, Context context) {
		OnSizeChanged(width, height);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(16.0f);
		Typeface font = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		strokePaint = new Paint();
		strokePaint.setTypeface(font);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setFakeBoldText(true);
		Typeface fontf = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		fillPaint = new Paint();
		fillPaint.setTypeface(fontf);
		fillPaint.setAntiAlias(true);
		fillPaint.setFakeBoldText(true);
		handler = h;
		downloader = new DownloadManager(context, handler);
		String filename = "poiiconl.png";
		AssetManager assetManager = context.getAssets();
		InputStream istr;
		try {
			// The cast requires an Activity context; only IOException is caught below.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// A density of 2.0 and up takes the h sheet, 1.5 to under 2 takes the m sheet, and
			// anything lower keeps the l sheet.
			if (dm.density >= 2) {
				filename = "poiiconh.png";
			} else if (dm.density >= 1.5) {
				filename = "poiiconm.png";
			}
			istr = assetManager.open(filename);
			poiIcon = BitmapFactory.decodeStream(istr);
			if (poiIcon != null) {
				// The sheet is GRID_SIZE cells wide, so a sheet 280 px wide gives 20 px cells.
				poiSize = poiIcon.getWidth() / GRID_SIZE;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Below level 12 this loads the 2-suffixed sheet of the same density class, and from 12 up the
	 * normal one; for example, level 10 at density 1.5 loads poiiconm2.png. It replaces poiIcon
	 * and poiSize in place, so later DrawPoiText calls use the new sheet.
	 */
	public void LoadPoilablebyLevel(Context context, int level) {
		String filename = "poiiconl.png";
		AssetManager assetManager = context.getAssets();
		InputStream istr;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			if(level < 12){
				filename = "poiiconl2.png";
			}	
			if (dm.density >= 2) {
				if(level < 12){
					filename = "poiiconh2.png";
				}else{
					filename = "poiiconh.png";
				}				
			} else if (dm.density >= 1.5) {
				if(level < 12){
					filename = "poiiconm2.png";
				}else{
					filename = "poiiconm.png";
				}			
			}
			istr = assetManager.open(filename);
			poiIcon = BitmapFactory.decodeStream(istr);
			if (poiIcon != null) {
				poiSize = poiIcon.getWidth() / GRID_SIZE;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The old bitmap is recycled before the new one is allocated, and the canvas is rebuilt so
	 * that all drawing after a resize targets the new size.
	 */
	void OnSizeChanged(int width, int height) {
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}

	public static Handler handler	= null;

	// asks the map view to redraw the screen
	public static void invalideSreen() {
		// handler starts null and is set only by the constructor, so an instance must exist before
		// this is called.
		Message msg = handler.obtainMessage();
		msg.what = 101;
		handler.sendMessage(msg);
	}

	/**
	 * The RGB arrays need at least three entries, and alpha is always opaque. A strokeWidth of 0
	 * turns off the outline pass in drawLableText.
	 */
	public void SetFont(String face, int fontsize, int strokeWidth, int i, int[] fillRgb, int[] strokeRgb) {
		strokePaint.setColor(Color.argb(255, strokeRgb[0], strokeRgb[1], strokeRgb[2]));
		strokePaint.setTextSize(fontsize);
		strokePaint.setStrokeWidth(strokeWidth);
		fillPaint.setColor(Color.argb(255, fillRgb[0], fillRgb[1], fillRgb[2]));
		fillPaint.setTextSize(fontsize);
	}

	/**
	 * Draws the icon cell for pid centred on iconPos, then the label at pos, split into two lines
	 * at index sep when sep > 0. When pid is 254, a filled blue circle is drawn behind the text.
	 */
	public void DrawPoiText(String text, int pos[], int[] iconPos, int sep, int pid) {
		int iconSize = poiSize;		
		// Only pids below 200 get icons, mapped row by row across the sheet; for example, pid 30
		// gives row 2 and column 2, a source rect starting at (40,40) with 20 px cells.
		if (poiIcon != null && pid < 200) {
			int yIndex = pid / GRID_SIZE;
			int xIndex = pid % GRID_SIZE;
			int top = yIndex * iconSize;
			int left = xIndex * iconSize;
			Rect src = new Rect(left, top, left + iconSize, top + iconSize);
			Rect dst = new Rect(iconPos[0] - iconSize / 2, iconPos[1] - iconSize / 2, iconPos[0] + iconSize / 2, iconPos[1] + iconSize / 2);
			canvas.drawBitmap(poiIcon, src, dst, null);
		}
		float ftSize = fillPaint.getTextSize();
		// drawText takes y as the baseline, so pos is moved down one text height; this changes the
		// caller's array.
		pos[1] += ftSize;
		if (pid == 254) {
			Rect bounds = new Rect(0, 0, 0, 0);
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			bounds.top += pos[1];
			bounds.right += pos[0];
			bounds.left += pos[0];
			bounds.bottom += pos[1];
			// The diameter is the larger text side, raised to at least the font size, plus 2, and
			// never smaller than an icon. For example, 30×14 bounds at size 16 with 20 px icons
			// gives 32.
			int rn = Math.max(bounds.width(), bounds.height());
			if(rn <ftSize)
				rn = (int) ftSize;
			rn += 2;
			if (rn < iconSize)
				rn = iconSize;
			textPaint.setARGB(255, 40, 104, 244);
			float cx = ((bounds.left + bounds.right) / 2.0f);
			float cy = ((bounds.top + bounds.bottom) / 2.0f);
			canvas.drawCircle(cx, cy, rn / 2, textPaint);
			// Turns off the outline so text inside the circle is drawn fill-only; it stays off for
			// later labels until SetFont sets a width again.
			strokePaint.setStrokeWidth(0);	
		}
		if (sep > 0) {
			// The first sep chars go on the baseline, and the rest go one text height plus 2 px
			// lower.
			String s1 = text.substring(0, sep);
			String s2 = text.substring(sep);
			drawLableText(canvas, s1, pos[0], pos[1]);
			drawLableText(canvas, s2, pos[0], pos[1] + ftSize + 2);
		} else {
			drawLableText(canvas, text, pos[0], pos[1]);
		}
	}

	/**
	 * x holds one screen point per character as x,y pairs, so it needs 2 × name.length() entries;
	 * each point ends up roughly at the centre of its letter.
	 */
	public void DrawRoadName(String name, int[] x) {
		float fstSize = fillPaint.getTextSize();
		for (int i = 0; i < name.length(); i++) {
			String letter = name.substring(i, i + 1);
			drawLableText(canvas, letter, x[i * 2 + 0] - fstSize / 2, x[i * 2 + 1] + fstSize / 2);
		}
	}

	private void drawLableText(Canvas canvas, String s, float x, float y) {
		// The outline is drawn first, so the fill covers its inner half.
		if (strokePaint.getStrokeWidth() > 0)
			canvas.drawText(s, x, y, strokePaint);
		canvas.drawText(s, x, y, fillPaint);
	}

	/**
	 * Fills leng with the advance width of each char of text, measured in a bold face at size 16;
	 * leng needs one slot per char.
	 */
	public void GetTextExtern(String text, int fontsize, float leng[]) {
		Typeface tf = Typeface.create("宋体", Typeface.BOLD);
		textPaint.setTypeface(tf);
		fontsize = 16;
		textPaint.setTextSize(fontsize);
		textPaint.getTextWidths(text, leng);
		Rect bounds = new Rect(0, 0, 0, 0);
		textPaint.getTextBounds(text, 0, text.length(), bounds);
	}

	public void ClearLable() {
		// Clears every label to transparent so the layer can be redrawn from empty.
		bitmap.eraseColor(Color.TRANSPARENT);
	}

	/**
	 * Queues level into the download dir plus sCacheDir unless findTask already returns a matching
	 * task. It returns 0 on every path, including when no download dir exists or downloads are
	 * disabled.
	 */
	public int DownLoadMap(String sCacheDir, int level) {
		String cacheDir = CacheDirs.getDownloadDir();
		if (cacheDir == null || cacheDir.length() == 0)
			return 0;
		if (MapConfig.downloadDisabled)
			return 0;

		String sDownDir = cacheDir + sCacheDir;
		DownloadManager.DownloadTask task = new DownloadManager.DownloadTask();
		task.level = level;
		task.path = sDownDir;
		DownloadManager.DownloadTask dt = downloader.findTask(task);
		if (dt == null) {
			downloader.addTask(task);
		}

		return 0;
	}

	public void unicodeToGb(char ch, byte[] pbuff) {
		char[] s = new char[1];
		s[0] = ch;
		String s2 = new String(s);
		byte[] abuff;
		// Writes the first two bytes of the encoded char into pbuff, which needs room for two; it
		// writes 0x3f twice when the charset is unsupported.
		try {
			abuff = s2.getBytes("gb2313");
			pbuff[0] = abuff[0];
			pbuff[1] = abuff[1];
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			pbuff[0] = 0x3f;
			pbuff[1] = 0x3f;
			
		}

	}

	public int GbtoUnicode(byte[] pbuff) {
		String s2;
		int result = 0;
		try {
			s2 = new String(pbuff, "gb2312");
			// Returns the first decoded char's value; pbuff must decode to at least one char or
			// charAt throws.
			char c = s2.charAt(0);
			result = c;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = 0x3f;
		}
		return result;
	}

	public int UnZipData(byte[] ZipData, byte[] OutBuffer) {
		int RealSize = 0;
		try {
			Inflater decompresser = new Inflater();
			decompresser.setInput(ZipData);
			// Makes a single inflate call, so output that does not fit in OutBuffer is not
			// produced; a format error leaves the result at 0.
			RealSize = decompresser.inflate(OutBuffer);
			decompresser.end();
		} catch (DataFormatException e) {
			e.printStackTrace();
		}
		return RealSize;
	}
}
