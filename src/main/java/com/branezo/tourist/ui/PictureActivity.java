/*
 * Shows a list of image paths from the launching intent as swipeable full-screen pages with a dot
 * indicator. Each page is built by ImagePagerAdapter.instantiateItem. Ordinary http images are
 * loaded through Universal Image Loader into a zoomable PhotoView. Pages whose index is in the
 * "positions" extra are treated as long images: the image is cached once on external storage, then
 * decoded by showImage in 400-pixel-high strips stacked inside a ScrollView. Tapping the photo or
 * the strip area closes the activity with a fade, and the save label writes the shown bitmap out
 * through FileHelper.
 */
package com.branezo.tourist.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.httpUtil.HttpUtils;
import com.branezo.tourist.util.FileHelper;
import com.branezo.tourist.view.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看大图
 */
public class PictureActivity extends BaseActivity {

	private static final String STATE_POSITION = "STATE_POSITION";
	private HackyViewPager view_pager;
	private CirclePageIndicator indicator;
	private RelativeLayout picture_back;
	private RelativeLayout picture_delete;
	private ArrayList<String> imgList;
	private int statePosition;
	private boolean isIncludeLongImage;
	private ImagePagerAdapter imagePagerAdapter;
	private ArrayList<Integer> positions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		if (savedInstanceState != null) {
			statePosition = savedInstanceState.getInt(STATE_POSITION);
		}
		init();
	}

	/**
	 * Stores the pager's current page under STATE_POSITION, the key that onCreate reads from a
	 * restored Bundle.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, view_pager.getCurrentItem());
	}

	private void init() {
		picture_back = (RelativeLayout) this.findViewById(R.id.picture_back);
		picture_delete = (RelativeLayout) this.findViewById(R.id.picture_delete);
		view_pager = (HackyViewPager) this.findViewById(R.id.view_pager);
		indicator = (CirclePageIndicator) this.findViewById(R.id.indicator);

		Intent intent = getIntent();
		statePosition = intent.getIntExtra("position", 0);
		imgList = intent.getStringArrayListExtra("imgList");
		//应对特殊处理
		isIncludeLongImage = intent.getBooleanExtra("isIncludeLongImage", false);
		if (isIncludeLongImage) {
			// The list is read only when the flag is set; instantiateItem only walks it under the
			// same flag, so it can stay null otherwise.
			positions = intent.getIntegerArrayListExtra("positions");
		}

		imagePagerAdapter = new ImagePagerAdapter(imgList, this);
		view_pager.setAdapter(imagePagerAdapter);
		// Must follow setAdapter, since the pager can only select a page that its adapter reports.
		view_pager.setCurrentItem(statePosition);
		// The indicator is bound after the adapter is set because it takes its dot count from the
		// pager's adapter.
		indicator.setViewPager(view_pager);
		picture_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PictureActivity.this.exit();
			}
		});
	}

	/**
	 * 图片适配
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private ArrayList<String> imgList;
		private LayoutInflater inflater;
		private Context context;

		ImagePagerAdapter(ArrayList<String> imgList, Context context) {
			this.imgList = imgList;
			this.context = context;
			// The inflater comes from the enclosing activity's getLayoutInflater, not from the
			// context argument.
			inflater = getLayoutInflater();
		}

		private void setImages(ArrayList<String> imgList) {
			this.imgList = imgList;
		}

		/**
		 * The page object is the inflated layout itself, so removing it from the pager undoes the
		 * addView in instantiateItem.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);

		}

		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view as its key, so a plain equality check matches
			// view to key.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated with attachToRoot false so the view can be added to the pager explicitly at
			// the end of this method.
			View imageLayout = inflater.inflate(R.layout.view_pager_item_layout, view, false);
			final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.photoview);
			final LinearLayout linearLayout = (LinearLayout) imageLayout.findViewById(R.id.linearLayout);
			final ScrollView scrollView = (ScrollView) imageLayout.findViewById(R.id.scrollView);
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				}
			});
			//保存图片
			final TextView textView = (TextView) imageLayout.findViewById(R.id.save_pic_textview);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Takes the bitmap currently shown in this page's PhotoView and hands it, with
					// the activity, to FileHelper for saving.
					Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
					FileHelper.getFileHelper().savePicToSDCrad(PictureActivity.this,bitmap);
				}
			});
			imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				}
			});
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.progress_in_viewpager);

			String str;
			if (imgList.get(position).equals("")) {
				str = "";
			} else {
				str = imgList.get(position).substring(0, 4);
			}
			Log.i("test", "str = " + str);
			if (str.equals("http")) {                //如果是网络路径
				boolean includeLongImgae = false;
				if (isIncludeLongImage) {            //特殊处理
					// Sets the flag if any listed index equals this page; duplicate indexes change
					// nothing.
					for (int i : positions) {
						if (i == position)  //如果是超长图片
							includeLongImgae = true;
					}
				}
				if (includeLongImgae) {                     //长图处理
					// Characters at indexes 41 to 58 of the URL, 18 in all, become the cache file
					// name, so the URL must be at least 59 characters long.
					final String imageName = imgList.get(position).substring(41, 59);
					Log.i("test", "str = " + imageName);

					// Tries the cached file first; showImage returns false when the region decoder
					// cannot open the path, and only then is the file downloaded.
					if (!showImage(Environment.getExternalStorageDirectory() + "/DaQi/Img/" + imageName + ".image", imageView, scrollView, linearLayout, spinner)) {
						spinner.setVisibility(View.VISIBLE);                            //如果本地没有缓存图片，下载
						// The download is written to the same directory and name that the line
						// above reads, so the next visit to this page finds it locally.
						HttpUtils.getInstance().downLoadFile(imgList.get(position), new FileCallBack(Environment.getExternalStorageDirectory() + "/DaQi/Img/", imageName + ".image") {
							@Override
							public void onError(Call call, Exception e) {
								Toast.makeText(PictureActivity.this, "获取图片失败", Toast.LENGTH_SHORT).show();
								spinner.setVisibility(View.GONE);
								imageView.setVisibility(View.VISIBLE);
								scrollView.setVisibility(View.GONE);
							}

							@Override
							public void onResponse(File response) {
								// Decodes the just-written file into strips; its return value is
								// not checked here.
								showImage(response.getPath(), imageView, scrollView, linearLayout, spinner);
							}
						});
					}

				} else {                 //普通图片路径展示
					// Failed loads show the fail icon; results are cached in memory and on disk.
					DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.fail_icon).cacheInMemory(true).cacheOnDisk(true).build();
					final String gqImage = imgList.get(position);
					ImageLoader.getInstance().displayImage(gqImage, imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							imageView.setVisibility(View.VISIBLE);
							scrollView.setVisibility(View.GONE);
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							String message = null;
							// Every listed failure type gives the same message text.
							switch (failReason.getType()) {
								case IO_ERROR:
									message = "获取图片失败";
									break;
								case DECODING_ERROR:
									message = "获取图片失败";
									break;
								case NETWORK_DENIED:
									message = "获取图片失败";
									break;
								case OUT_OF_MEMORY:
									message = "获取图片失败";
									break;
								case UNKNOWN:
									message = "获取图片失败";
									break;
							}
							Toast.makeText(PictureActivity.this, message, Toast.LENGTH_SHORT).show();
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});
				}
			}
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		/**
		 * Left empty, and saveState returns null, so the adapter keeps no state of its own across
		 * recreation.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		/**
		 * First pass with inJustDecodeBounds fills outWidth and outHeight without allocating
		 * pixels. A width above 440 gives inSampleSize = outWidth / 360, so a width of 1080 gives
		 * 3. Returns false only when the region decoder cannot be created; otherwise it adds the
		 * strips and switches to the scroll view.
		 */
		private boolean showImage(String path, PhotoView imageView, ScrollView scrollView, LinearLayout linearLayout, ProgressBar spinner) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			if (options.outWidth > 440) {
				options.inSampleSize = options.outWidth / 360;
			}
			BitmapRegionDecoder bitmapRegionDecoder;
			try {
				// An IOException, for example when the file does not exist, returns false to the
				// caller before any view is touched.
				bitmapRegionDecoder = BitmapRegionDecoder.newInstance(path, true);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			Rect rect = new Rect();
			// 按400像素高度分段解码，逐段加入布局
			for (int i = 0; i * 400 < options.outHeight; i++) {
				ImageView stripView = new ImageView(PictureActivity.this);
				Bitmap bitmap;
				if (options.outHeight - i * 400 >= 400) {
					rect.set(0, i * 400, options.outWidth, (i + 1) * 400);
					bitmap = bitmapRegionDecoder.decodeRegion(rect, null);
				} else {
					rect.set(0, i * 400, options.outWidth, options.outHeight);
					bitmap = bitmapRegionDecoder.decodeRegion(rect, null);
				}
				stripView.setImageBitmap(bitmap);
				// Adjusting view bounds with full width and wrap-content height scales each strip
				// to the layout's width at its own aspect ratio, so the strips join seamlessly
				// down the vertical layout.
				stripView.setAdjustViewBounds(true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				stripView.setLayoutParams(params);
				linearLayout.addView(stripView);
			}
			// The PhotoView is made invisible rather than gone, and the scroll view holding the
			// strips takes over the page.
			imageView.setVisibility(View.INVISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.GONE);
			// Requests a garbage collection after decoding the strip bitmaps.
			System.gc();
			return true;
		}
	}
}
