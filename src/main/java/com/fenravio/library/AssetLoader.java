/*
 * Loads sticker and pack-logo images through Glide, either into an ImageView or as files fetched
 * on a worker thread, and checks whether a sticker is already cached. For view loads, a
 * RequestManager is chosen from whatever Activity, Fragment or Context the caller passes. Each
 * view load then gets a signature bucketed by time, plus a thumbnail request keyed by a per-URL
 * counter read from SharedPreferences. The instance is set by init, and get returns null until
 * init has run. Cache checks use a loader whose fetch always fails, so only an existing cache
 * entry can produce a file.
 */
package com.fenravio.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UrlBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

class AssetLoader {

	private static AssetLoader instance;

	/**
	 * Read per asset URL as the thumbnail's signature; a URL with no entry reads as 0.
	 */
	private SharedPreferences changeTracker;

	static void init(Context context) {
		instance = new AssetLoader(context);
	}

	public static AssetLoader get() {
		return instance;
	}

	AssetLoader(Context context) {
		changeTracker = context.getSharedPreferences("change_tracker", Context.MODE_PRIVATE);

	}

	public void loadStickerAsset(UrlBuilder urlBuilder,
								 ImageView imageView,
								 Object context,
								 @Nullable Drawable placeholder,
								 boolean nativeSize) {
		String assetUrl = urlBuilder.build().toString();
		RequestManager rm = getRequestManager(context, imageView.getContext());
		GenericRequestBuilder<String, ?, ?, GlideDrawable> rb = addRevalidate(rm.load(assetUrl), rm, assetUrl);
		if (nativeSize) {
			// SIZE_ORIGINAL stops Glide from downscaling to the view's measured size.
			rb.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
		}

		// When the view already shows a drawable, the new image replaces it without a crossfade.
		if (imageView.getDrawable() != null) {
			rb.dontAnimate();
		}
		rb.placeholder(placeholder).into(imageView);
	}

	/**
	 * Width and height bounds are both the smallest dimension of the requested size.
	 */
	public File getAssetFile(UrlBuilder urlBuilder, Context context) {
		return getFile(urlBuilder.build().toString(), context,
					   urlBuilder.size().smallestDimension());
	}

	public boolean isCached(Sticker sticker, int targetPixelSize, Context context) {
		// True only when the cache-only loader finds a stored file, so no network request is made.
		return getFile(sticker.getImageUrl(targetPixelSize), context, targetPixelSize, true) != null;
	}

	public void cache(Sticker sticker, int targetPixelSize, Context context) {
		// Starts a download at original size and does not wait for it; the application context
		// keeps the request independent of any screen's lifecycle.
		Glide.with(context.getApplicationContext())
			 .load(sticker.getImageUrl(targetPixelSize))
			 .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
	}

	@Nullable
	@WorkerThread
	private File getFile(String assetUrl, Context context, int sizeValue) {
		return getFile(assetUrl, context, sizeValue, false);
	}

	@Nullable
	@WorkerThread
	private File getFile(String assetUrl, Context context, int sizeValue, boolean forceLocal) {
		File file;
		try {
			RequestManager rm = Glide.with(context);
			DrawableTypeRequest<String> load;
			if(forceLocal) {
				load = rm.using(cacheOnlyStreamLoader).load(assetUrl);
			} else {
				load = rm.load(assetUrl);
			}
			// get() blocks the calling thread until the file or an error arrives, hence
			// @WorkerThread.
			file = load.downloadOnly(sizeValue, sizeValue).get();
		} catch (InterruptedException | ExecutionException e) {
			// A miss is expected for a cache-only lookup, so only network loads log it.
			if(!forceLocal) {
				FenravioLog.e("Couldn't load " + assetUrl, e);
			}
			file = null;
		}
		return file;
	}

	public void loadPackLogoAsset(Pack pack,
								  ImageView imageView,
								  StickerSize size,
								  Object context,
								  boolean placeholder) {
		String assetUrl = pack.logo.url(size);
		RequestManager rm = getRequestManager(context, imageView.getContext());
		// dontTransform drops the fit or crop Glide would otherwise apply from the view's scale
		// type.
		GenericRequestBuilder<String, ?, ?, GlideDrawable> requestBuilder =
				addRevalidate(rm.load(assetUrl), rm, assetUrl)
						.dontTransform();

		if (placeholder) {
			requestBuilder.placeholder(R.drawable.fenravio_logo_placeholder);
		}

		requestBuilder.into(imageView);
	}

	private GenericRequestBuilder<String, ?, ?, GlideDrawable> addRevalidate(GenericRequestBuilder<String, ?, ?, GlideDrawable> rb, RequestManager rm, String assetUrl) {
		// this 'long' is for revalidating caches
		// every 5 minutes.
		long revalidateSignature = System.currentTimeMillis() / (5 * 60 * 1000);

		// The thumbnail is keyed by the change counter instead of the time bucket, so an earlier
		// cached copy can still show while the main request refetches.
		DrawableRequestBuilder<String> thumbnailRequest =
				rm.load(assetUrl)
						.signature(new StringSignature("" +
								                               changeTracker.getInt(assetUrl, 0)
						                              ));

		// Integer division makes time buckets: at 600,000 ms the signature is 2 and it stays 2
		// until 900,000 ms, so the main request's cache key changes at each boundary.
		rb
				.thumbnail(thumbnailRequest)
				.signature(new StringSignature(Long.toString(revalidateSignature)))
				.dontAnimate();
		return rb;
	}

	/**
	 * Only logs; returning false lets Glide go on with its normal handling of the result or error.
	 */
	private static final RequestListener LOG_LISTENER = new RequestListener<Object, Object>() {
		@Override public boolean onException(Exception e, Object model, Target<Object> target, boolean isFirstResource) {
			FenravioLog.d("Failed to load asset " + model, e);
			return false;
		}

		@Override public boolean onResourceReady(Object resource, Object model, Target<Object> target, boolean isFromMemoryCache, boolean isFirstResource) {
			FenravioLog.d("Asset ready " + model + " - isFromMemoryCache " + isFromMemoryCache);
			return false;
		}
	};

	/**
	 * Adds the logging listener to every request from a RequestManager; getRequestManager sets it
	 * only in verbose mode.
	 */
	private static final RequestManager.DefaultOptions OPTIONS = new RequestManager.DefaultOptions() {
		@Override public <T> void apply(GenericRequestBuilder<T, ?, ?, ?> requestBuilder) {
			requestBuilder.listener(LOG_LISTENER);
		}
	};

	/**
	 * Every fetch throws, so a request using this loader succeeds only from Glide's cache; getId
	 * returns the URL so lookups use that URL's key.
	 */
	private static final StreamModelLoader<String> cacheOnlyStreamLoader = new StreamModelLoader<String>() {
		@Override
		public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
			return new DataFetcher<InputStream>() {
				@Override
				public InputStream loadData(Priority priority) throws Exception { throw new IOException(); }

				@Override
				public void cleanup() {}

				@Override
				public String getId() { return model; }

				@Override
				public void cancel() {}
			};
		}
	};

	/**
	 * The explicit context takes precedence, and the view's context is used only when it is null;
	 * throws if both are null.
	 */
	private static RequestManager getRequestManager(Object context, Context fallback) {
		if (context == null) {
			if (fallback == null) {
				throw new IllegalArgumentException("The target view must be attached to its Activity or Fragment");
			} else {
				context = fallback;
			}
		}

		RequestManager rm;
		// FragmentActivity is checked before its superclass Activity so the more specific
		// Glide.with overload ties requests to that lifecycle.
		if (context instanceof FragmentActivity) {
			rm = Glide.with((FragmentActivity) context);
		} else if (context instanceof Fragment) {
			rm = Glide.with((Fragment) context);
		} else if (context instanceof android.app.Fragment) {
			rm = Glide.with((android.app.Fragment) context);
		} else if (context instanceof Activity) {
			rm = Glide.with((Activity) context);
		} else if (context instanceof Context) {
			// Any other Context, such as the application context, goes to the generic overload.
			rm = Glide.with((Context) context);
		} else {
			throw new IllegalArgumentException("The context parameter must be one of Context, Fragment or Activity");
		}

		if (FenravioLog.isVerbose()) {
			rm.setDefaultOptions(OPTIONS);
		}

		return rm;
	}
}
