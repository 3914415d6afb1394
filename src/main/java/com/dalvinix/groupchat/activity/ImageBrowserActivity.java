/*
 * Full-screen pager that shows one image, or a set of images passed as one semicolon-separated
 * string, with a "current/total" label. onCreate finds the views, registers this activity as the
 * page listener, then reads the intent extras and builds an ImageBrowserAdapter. For more than one
 * image, the adapter reports a near-endless page count and maps every page index back with modulo,
 * so swiping wraps around in both directions. Each page loads either the original file directly
 * (LOCAL extra) or a thumbnail first and then the original with a download progress overlay.
 */
package com.dalvinix.groupchat.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.R;
import com.dalvinix.groupchat.util.ImageHelper;
import com.dalvinix.groupchat.util.Logger;
import com.dalvinix.groupchat.util.ToastUtils;
import com.dalvinix.groupchat.view.HackyViewPager;
import com.dalvinix.groupchat.view.PhotoTextView;
import com.dalvinix.groupchat.view.photoview.PhotoView;

public class ImageBrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	public static final String PATH = "path";
	public static final String IMAGE_TYPE = "image_type";
	public static final String TYPE_PHOTO = "image_photo";
	public static final String TYPE_ALBUM = "image_album";
	public static final String LOCAL = "local";
	private HackyViewPager mSvpPager;
	private PhotoTextView mPtvPage;
	private String[] mPhotos;
	private int mPosition;
	private ImageBrowserAdapter mAdapter;
	boolean mLocal;

	/**
	 * An IMAGE_TYPE other than TYPE_ALBUM or TYPE_PHOTO leaves the pager without an adapter.
	 */
	private void init() {
		String type = getIntent().getStringExtra(IMAGE_TYPE);
		mLocal = getIntent().getBooleanExtra(LOCAL, false);
		String paths = getIntent().getStringExtra(PATH);
		if (TYPE_ALBUM.equals(type)) {
			mPhotos = paths.split(";");
			mPosition = getIntent().getIntExtra("position", 0);
			if (mPosition > mPhotos.length) {
				mPosition = mPhotos.length - 1;
			}
			if (mPhotos.length > 0) {
				/** 让初始图片始终在中间位置 */
				mPosition += 1000 * mPhotos.length;
				// With three photos and position 1, mPosition becomes 3001, so the label reads
				// 3001 % 3 + 1 = "2/3" and the pager opens far from index 0 on both sides.
				mPtvPage.setText((mPosition % mPhotos.length + 1) + "/" + mPhotos.length);
				mAdapter = new ImageBrowserAdapter(mPhotos);
				mSvpPager.setAdapter(mAdapter);
				mSvpPager.setCurrentItem(mPosition, false);
			}
		} else if (TYPE_PHOTO.equals(type)) {
			// A single photo uses the whole PATH value unsplit and stays on page 0, and getCount
			// returns 1 for it, so there is no wrap-around.
			mPhotos = new String[] { paths };
			mPtvPage.setText("1/1");
			mAdapter = new ImageBrowserAdapter(mPhotos);
			mSvpPager.setAdapter(mAdapter);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.zoom_exit);
	}

	@Override
	protected void initEvents() {
		mSvpPager.setOnPageChangeListener(this);
		// Keeps one neighbouring page on each side built, so the next and previous images start
		// loading before they are shown.
		mSvpPager.setOffscreenPageLimit(1);
	}

	@Override
	protected void initViews() {
		mSvpPager = (HackyViewPager) findViewById(R.id.imagebrowser_svp_pager);
		mPtvPage = (PhotoTextView) findViewById(R.id.imagebrowser_ptv_page);
	}

	/**
	 * Pages are the inflated item layouts themselves; instantiateItem returns the layout as the
	 * page key, which is why destroyItem removes it and isViewFromObject compares by equality.
	 */
	public class ImageBrowserAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		private String[] mPhotos;

		public ImageBrowserAdapter(String[] data) {
			inflater = getLayoutInflater();
			if (data != null) {
				mPhotos = data;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Integer.MAX_VALUE makes the pager effectively endless for more than one photo;
			// instantiateItem folds each position back into the array by modulo.
			return mPhotos.length > 1 ? Integer.MAX_VALUE : mPhotos.length;
		}

		@Override
		public View instantiateItem(ViewGroup view, int position) {
			String filePath = mPhotos[position % mPhotos.length];
			// Removes the current user's thumbnail suffix to get the full-size image path;
			// replaceAll treats the suffix as a regular expression.
			final String originalPath = filePath.replaceAll(AppCache.instance().getCurUser().getThumbSuffix(), "");
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			if (imageLayout != null) {
				final PhotoView originalImage = (PhotoView) imageLayout.findViewById(R.id.original_image);
				final PhotoView thumImage = (PhotoView) imageLayout.findViewById(R.id.thum_image);
				final LinearLayout downloadLayout = (LinearLayout) imageLayout
						.findViewById(R.id.download_progress_layout);
				final TextView downloadProgress = (TextView) imageLayout.findViewById(R.id.download_progress);
				final TextView downloadSize = (TextView) imageLayout.findViewById(R.id.download_size);
				final LinearLayout startDownloadBg = (LinearLayout) imageLayout.findViewById(R.id.start_download_bg);
				downloadLayout.setVisibility(View.GONE);
				startDownloadBg.setVisibility(View.GONE);
				if (mLocal) {
					downloadLayout.setVisibility(View.GONE);
					startDownloadBg.setVisibility(View.GONE);
					originalImage.setVisibility(View.VISIBLE);// 显示原图，隐藏缩略图
					thumImage.setVisibility(View.INVISIBLE);
					ImageHelper.displayImage(originalImage, originalPath);
				} else {
					// The original is requested only after the thumbnail has loaded, so the
					// thumbnail stays visible while the larger file downloads; if the thumbnail
					// fails, a toast is shown and the original is not requested.
					ImageHelper.displayImageWithListener(thumImage, filePath, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							ImageHelper.displayImageWithProgress(originalImage, originalPath,
									new SimpleImageLoadingListener() {

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											downloadLayout.setVisibility(View.GONE);
											startDownloadBg.setVisibility(View.GONE);
											originalImage.setVisibility(View.VISIBLE);
											thumImage.setVisibility(View.INVISIBLE);
										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
											ToastUtils.showToast(ImageBrowserActivity.this.getResources().getString(
													R.string.imageLoader_io_error));
											Logger.logError(this.getClass().getName(), "onLoadingFailed " + imageUri);
										}

										@Override
										public void onLoadingStarted(String imageUri, View view) {
											super.onLoadingStarted(imageUri, view);
											// Shown before any progress arrives; the first
											// progress update swaps it for the percentage layout.
											startDownloadBg.setVisibility(View.VISIBLE);
										}

									}, new ImageLoadingProgressListener() {

										@Override
										public void onProgressUpdate(String imageUri, View view, int current, int total) {
											downloadLayout.setVisibility(View.VISIBLE);
											startDownloadBg.setVisibility(View.GONE);
											// The float division avoids integer truncation to
											// zero: 51200 of 204800 bytes gives 25%, and total /
											// 1024 shows 200KB.
											downloadProgress.setText((int) ((float) current / (float) total * 100) + "%");
											downloadSize.setText(total / 1024 + "KB");
										}

									});
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							ToastUtils.showToast(ImageBrowserActivity.this.getResources().getString(
									R.string.imageLoader_io_error));
						}

					});
				}

				view.addView(imageLayout, 0);
			}
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * initViews must run before initEvents and init, because both use the pager and label it
	 * finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagebrowser);
		initViews();
		initEvents();
		init();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		// mPosition keeps the raw pager index and the label reduces it by modulo, so page 3001 of
		// three photos again reads "2/3".
		mPosition = position;
		mPtvPage.setText((mPosition % mPhotos.length + 1) + "/" + mPhotos.length);
	}

}
