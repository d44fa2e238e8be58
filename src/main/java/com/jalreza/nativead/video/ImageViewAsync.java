package com.jalreza.nativead.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.jalreza.common.Http;

/**
 * An ImageView that starts downloading its bitmap on a new thread as soon as it is constructed.
 */
class ImageViewAsync extends ImageView {
	interface ImageDownloadListener {
		public void onDownloadSuccess(ImageViewAsync imageViewAsync);
	}
	private String imageUrl;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper. Construct on the UI
	 * thread so the bitmap is set there.
	 */
	private Handler handler = new Handler();
	private Bitmap bitmap;
	private boolean released = false;
	private Runnable runnable;
	private ImageDownloadListener listener = null;
	
	public ImageViewAsync(Context context, String imageUrl) {
		super(context);
		this.imageUrl = imageUrl;
		setOnDownloadListener(new ImageDownloadListener() {
			@Override
			public void onDownloadSuccess(ImageViewAsync imageView) {
				// Once loaded, the image scales to the top-start corner keeping its aspect ratio,
				// and the view bounds follow the image.
				imageView.setScaleType(ScaleType.FIT_START);
				imageView.setAdjustViewBounds(true);
			}
		});
		loadImage();
	}

	private void loadImage() {
		runnable = new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread. The result is applied through the handler.
				bitmap = Http.loadBitmap(imageUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A view released while the download ran drops the bitmap.
						if (released) {
							release();
							return;
						}
						setImageBitmap(bitmap);
						listener.onDownloadSuccess(ImageViewAsync.this);
					}
				});
			}
		};
		(new Thread(runnable)).start();
	}

	/**
	 * Drops posts not yet run, so a queued result is not applied afterwards; a result posted later
	 * is dropped too. Recycles the bitmap and clears the drawable.
	 */
	protected void release() {
		released = true;
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if(bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		setImageBitmap(null);
	}
	
	private void setOnDownloadListener(ImageDownloadListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		release();
		super.onDetachedFromWindow();
	}
}
