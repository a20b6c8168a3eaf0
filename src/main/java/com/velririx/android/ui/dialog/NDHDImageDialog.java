/*
 * Shows a full-screen black ViewPager whose adapter makes one ImageView per page on demand, adds
 * it to the container and starts a download for it. destroyItem removes the view when the pager
 * drops the page. Each download runs on its own thread, decodes the stream into a bitmap and posts
 * it to the main-thread handler, since views may only be touched there. A tap on any image cancels
 * the dialog.
 */
package com.velririx.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velririx.android.util.FileUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * The large view of an article's images: one page an image, swiped between, opened on the one
 * tapped. Each image is fetched from its URL when its page is made.
 */
public class NDHDImageDialog extends Dialog {

	private final ViewPager pager;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public NDHDImageDialog(Context context, final List<String> imageSrcList, int index) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		setCanceledOnTouchOutside(true);
		pager = new ViewPager(context);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageSrcList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are keyed by the view itself, because instantiateItem returns the
				// ImageView it added.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(getContext());
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setTag(imageSrcList.get(position));
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancel();
					}
				});
				container.addView(image);
				// The page is added before its image arrives, so it shows empty until the bitmap
				// is posted.
				load(image, imageSrcList.get(position));
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// A negative index opens the first page, so -1 becomes 0.
		pager.setCurrentItem(Math.max(0, index));
		setContentView(pager);
	}

	/**
	 * Fits the pages to the window again after a rotation.
	 */
	public void onLayout() {
		pager.requestLayout();
	}

	private void load(final ImageView image, final String src) {
		new Thread() {
			@Override
			public void run() {
				InputStream in = null;
				try {
					in = new URL(src).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					handler.post(new Runnable() {
						@Override
						public void run() {
							image.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// A failed fetch only logs, and the page stays blank.
					e.printStackTrace();
				} finally {
					// in is still null if the URL could not be opened; close skips null.
					FileUtil.close(in);
				}
			}
		}.start();
	}
}
