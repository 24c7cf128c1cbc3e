/*
 * A FrameLayout that shows one sticker, choosing an asset size from its layout params, maximum
 * dimensions and device density. Images are loaded through AssetLoader. When video is allowed and
 * MP4 is the chosen type, the file is fetched on a background pool, a TextureView is added, and a
 * MediaPlayer plays it once both the surface and the file exist and preparation completes. The
 * image, texture and message children are switched with showOneView so only one is visible. Layout
 * changes recompute the size and reload on a change; detaching releases everything, and attaching
 * loads the sticker again.
 */
package com.fenravio.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenravio.library.api.model.AssetSize;
import com.fenravio.library.api.model.AssetType;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UrlBuilder;
import com.fenravio.util.Android;

import java.io.File;
import java.io.IOException;

public class StickerView extends FrameLayout {
  /**
   * Used for children while this view has no layout params yet. createImageView compares by
   * identity against this instance to detect that the fallback is in use.
   */
  private final FrameLayout.LayoutParams DEFAULT_PARAMS = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
      Gravity.CENTER);
  private final boolean allowVideo;
  private final boolean autoPlay;
  private final boolean autoMute;
  private final Drawable placeholder;
  /**
   * 320 divided by the average device dpi, e.g. 0.667 at 480 dpi. It is applied only when below 1,
   * so requested pixels shrink on dense screens and are never enlarged.
   */
  private final float dpiScaleFactor;

  private Sticker sticker;
  /**
   * setSticker nulls this before recomputing, so the comparison with the starting size always
   * counts as a change.
   */
  private AssetSize assetSize = AssetSize.XLARGE;

  /**
   * MAX_VALUE means no cap; onMeasure, createImageView and computeBestDimension all read these.
   */
  private int maxWidth = Integer.MAX_VALUE;
  private int maxHeight = Integer.MAX_VALUE;

  /**
   * All the following variables can only be changed from the UI thread.
   * 
   * The state is a list of visible/gone views.
   * In the state machine we start with the image view, animate to the media player and eventually
   * set a message.  
   */
  private ImageView imageView;  
  private MediaPlayer mediaPlayer;
  private TextureView textureView;
  private TextView message;
  private File videoFile;
  private Surface surface;
  
  private final View.OnLayoutChangeListener onLayoutChangeListener = new OnLayoutChangeListener() {
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      // computeBestAssetSize runs only for a non-null sticker and updates assetSize as a side
      // effect. When the size is unchanged, children get new params only if gravity, width or
      // height differ, which avoids needless extra layout passes.
      if (sticker == null || !computeBestAssetSize()) {
        FrameLayout.LayoutParams params = getChildParams();
        if (imageView != null && !same(imageView.getLayoutParams(), params)) {
          imageView.setLayoutParams(params);
        }
        if (textureView != null && !same(textureView.getLayoutParams(), params)) {
          textureView.setLayoutParams(params);
        }
      } else {
        loadStickerContent();
      }
    }
  };

  /**
   * Posted so the player is set up in a later UI-thread message rather than inside the surface
   * callback.
   */
  private Runnable configureMediaPlayer = new Runnable() {
    @Override
    public void run() {
      configureMediaPlayer();
    }
  };

  private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
    @Override public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
      // A surface is expected only once per TextureView; releaseTextureResources clears it
      // together with the view.
      if (StickerView.this.surface != null)
        throw new IllegalStateException("Already had a texture");

      StickerView.this.surface = new Surface(surface);
      post(configureMediaPlayer); 
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
      FenravioLog.d("onSurfaceTextureDestroyed");
      // Returning true lets the view release the SurfaceTexture. The Surface wrapping it is
      // released in releaseTextureResources.
      return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
  };

  /**
   * Handles the player's asynchronous preparation result and errors.
   */
  private class MediaListener implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    @Override
    public void onPrepared(MediaPlayer mp) {
      // Callbacks from a player that has since been released and replaced are ignored.
      if (mp != mediaPlayer) {
        FenravioLog.w("Wrong media player");
        return;
      }

      float boxWidth = StickerView.this.getWidth();
      float boxHeight = StickerView.this.getHeight();
      float videoWidth = mediaPlayer.getVideoWidth();
      float videoHeight = mediaPlayer.getVideoHeight();
      // Fit-center sizing. A 300x200 box with a 100x100 video gives wr 3, hr 2, ar 1; since wr >
      // hr, height limits and the view becomes 200x200.
      float wr = boxWidth / videoWidth;
      float hr = boxHeight / videoHeight;
      float ar = videoWidth / videoHeight;

      synchronized (this) {
        createTextureView();
        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
        if (wr > hr) {
          lp.width = (int) (boxHeight * ar);
          lp.height = (int) boxHeight;
        } else {
          lp.width = (int) boxWidth;
          lp.height = (int) (boxWidth / ar);
        }

        textureView.setLayoutParams(lp);
        showOneView(textureView);
        // The image is released only after the texture view has been made the visible child.
        releaseImageResources();
        if (autoMute) mediaPlayer.setVolume(0, 0);
        mediaPlayer.start();
        // With autoPlay off the player is started and immediately paused, so the click listener
        // can later toggle it.
        if (!autoPlay) mediaPlayer.pause();
      }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
      FenravioLog.e("MediaPlayer error (" + what + ", " + extra + ")");
      // Returning false leaves the error unhandled; the view does not switch to the failure
      // message here.
      return false;
    }
  }

  /**
   * Default tap behaviour toggles play and pause. setVideoClickListener can replace it.
   */
  private View.OnClickListener textureClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      if (mediaPlayer == null) return;

      if (mediaPlayer.isPlaying())
        mediaPlayer.pause();
      else
        mediaPlayer.start();
    }
  };

  public StickerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    addOnLayoutChangeListener(onLayoutChangeListener);

    // Attribute defaults are: video allowed, no autoplay, not muted, and no size caps.
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StickerView, defStyle, 0);
    placeholder = array.getDrawable(R.styleable.StickerView_placeholder);
    allowVideo = array.getBoolean(R.styleable.StickerView_allowVideo, true);
    autoPlay = array.getBoolean(R.styleable.StickerView_autoPlay, false);
    autoMute = array.getBoolean(R.styleable.StickerView_autoMute, false);
    maxWidth = array.getDimensionPixelSize(R.styleable.StickerView_maxWidth, Integer.MAX_VALUE);
    maxHeight = array.getDimensionPixelSize(R.styleable.StickerView_maxHeight, Integer.MAX_VALUE);

    dpiScaleFactor = 320.0f / Android.averageDeviceDpi(context);
    array.recycle();
    init();
  }

  /**
   * Copies every setting from options, which must not be null.
   */
  public StickerView(Context context, @NonNull StickerViewOptions options) {
    super(context);
    placeholder = options.placeholder;
    allowVideo = options.allowVideo;
    autoPlay = options.autoPlay;
    autoMute = options.autoMute;
    maxWidth = options.maxWidth;
    maxHeight = options.maxHeight;
    dpiScaleFactor = 320.0f / Android.averageDeviceDpi(context);
    init();
  }

  public StickerView(Context context) {
    this(context, (AttributeSet) null);
  }

  public StickerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * When a placeholder exists, it is shown at once in the image view before any sticker is set.
   */
  private void init() {
    if (placeholder != null) {
      createImageView().setImageDrawable(placeholder);
      showOneView(imageView);
    }
  }

  public Sticker sticker() {
    return sticker;
  }

  /**
   * Order matters: store the sticker, force a fresh size, cancel the old image load, then load. A
   * null sticker ends in the IllegalStateException from loadStickerContent.
   */
  @UiThread
  public void setSticker(Sticker sticker) {
    this.sticker = sticker;
    assetSize = null;
    computeBestAssetSize();
    releaseImageResources();
    loadStickerContent();
  }

  /**
   * Stored for texture views created later and applied to the current one if present.
   */
  public void setVideoClickListener(View.OnClickListener listener) {
    textureClickListener = listener;
    synchronized (this) {
      if (textureView != null) {
        textureView.setOnClickListener(textureClickListener);
      }
    }
  }

  private UrlBuilder urlBuilder(boolean allowVideoLocal) {
    // Types are added in this order: MP4 only when both flags allow it, then WEBP, GIF and PNG.
    // loadStickerContent compares urlBuilder.type() with MP4 to pick the video path.
    UrlBuilder urlBuilder = sticker.urlBuilder().size(assetSize);
    if (allowVideo && allowVideoLocal) urlBuilder.type(AssetType.VIDEO_MP4);
    urlBuilder.type(AssetType.IMAGE_WEBP).type(AssetType.IMAGE_GIF).type(AssetType.IMAGE_PNG);
    return urlBuilder;
  }

  /**
   * Returns whether assetSize changed. A null sticker or a zero dimension gives XLARGE. For
   * example, a 200x200 candidate at 480 dpi becomes 133x133 before it is passed to
   * sticker.bestSize.
   */
  private boolean computeBestAssetSize() {
    boolean changed;
    AssetSize assetSizeAtStart = assetSize;
    ViewGroup.LayoutParams params = getLayoutParams();
    final int candidateWidth = computeBestDimension(params, true);
    final int candidateHeight = computeBestDimension(params, false);
    if (candidateWidth == 0 && candidateHeight == 0) {
      FenravioLog.w(
          "For predictable results, please set the AssetSize or force the" +
          "layout_width, layout_height, maxWidth or maxHeight of the StickerView");
    }
    
    final int width, height;
    if (dpiScaleFactor < 1) {
      width = Math.round(candidateWidth * dpiScaleFactor);
      height = Math.round(candidateHeight * dpiScaleFactor);
    } else {
      width = candidateWidth;
      height = candidateHeight;
    }
    
    assetSize = sticker != null && width != 0 && height != 0 ? sticker.bestSize(width, height) : AssetSize.XLARGE;
    changed = !assetSize.equals(assetSizeAtStart);
    if (changed && FenravioLog.isVerbose()) {
      FenravioLog.d("StickerView sticker_id=" + (sticker == null ? "null" : sticker.id) + " asset size changed" + " previous=" + assetSizeAtStart + ", current=" + assetSize);
    }

    return changed;
  }

  /**
   * A positive explicit size is returned as is. MATCH_PARENT uses the current size minus padding
   * when that is positive; otherwise the maximum minus padding is used.
   */
  private int computeBestDimension(ViewGroup.LayoutParams params, boolean isWidth) {
    // A view not yet added to a parent has no layout params: zero falls back to XLARGE.
    if (params == null) return 0;
    int candidate = isWidth ? params.width : params.height;
    if (candidate <= 0) {
      int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
      if (candidate == ViewGroup.LayoutParams.MATCH_PARENT) {
        candidate = (isWidth ? getWidth() : getHeight()) - padding;
        if (candidate > 0) return candidate;
      }
      candidate = (isWidth ? maxWidth : maxHeight) - padding;
      // A non-positive or huge maximum counts as no cap, so three times the other axis is used.
      // For example, WRAP_CONTENT width, no maxWidth, height 100 and no padding give 300.
      if (candidate <= 0 || candidate >= Integer.MAX_VALUE >> 1) {
        candidate = (isWidth ? params.height : params.width) - padding;
        candidate *= 3;
      }
    }
    return candidate;
  }

  /**
   * UI thread
   */
  private void loadStickerContent() {  
    // Cleared first so that a pending configureMediaPlayer finds no file and stops.
    videoFile = null;
    if (sticker == null) throw new IllegalStateException("No sticker to display");
    if (FenravioLog.isVerbose()) FenravioLog.d("StickerView sticker_id=" + sticker.id + " reloading content");
    final UrlBuilder urlBuilder = urlBuilder(true);
    if (allowVideo && AssetType.VIDEO_MP4.equals(urlBuilder.type())) {
      final Context context = getContext();
      new AsyncTask<Void, Void, File>() {
        // Compared by identity on completion so that a download for a replaced sticker is
        // discarded.
        private final Sticker stickerAtCreationTime = sticker;

        @Override protected void onPreExecute() {
          // show an image while the video is being fetched
          showImageSticker(urlBuilder(false));
          // Drops any previous texture view and surface, so the new video gets a fresh surface.
          releaseTextureResources();
        }

        @Override protected File doInBackground(Void... params) {
          return AssetLoader.get().getAssetFile(urlBuilder, context);
        }

        @Override protected void onPostExecute(File file) {
          FenravioLog.d("Got video " + file);
          if (file == null) {
            // A failed download shows the failure message only when there is no placeholder to
            // leave on screen.
            if (placeholder == null) failed();
          } else if (StickerView.this.sticker != stickerAtCreationTime) {
            FenravioLog.d("Sticker changed " + sticker + " was " + stickerAtCreationTime);
          } else {
            videoFile = file;
            createTextureView();
            // If the surface is not ready yet, onSurfaceTextureAvailable posts
            // configureMediaPlayer once it is.
            if (surface != null) {
              configureMediaPlayer();
            }
          }
        }
      }.executeOnExecutor(Android.FENRAVIO_POOL_EXECUTOR);
  
    } else {
      showImageSticker(urlBuilder);
      // The image path discards any player, surface and texture view from an earlier video.
      releaseVideoResources();
    }
  }

  /**
   * Creates the player once with its listeners and otherwise resets it for reuse. Preparation is
   * asynchronous and continues in onPrepared; an IOException shows the failure message.
   */
  private void configureMediaPlayer() {
    try {
      if (mediaPlayer == null) {
        mediaPlayer = new MediaPlayer();
        MediaListener mediaListener = new MediaListener();
        mediaPlayer.setOnPreparedListener(mediaListener);
        mediaPlayer.setOnErrorListener(mediaListener);
      } else {
        mediaPlayer.reset();
      }

      if (videoFile == null) {
        FenravioLog.d("Changed videoFile while preparing surface");
        return;
      }

      mediaPlayer.setSurface(surface);
      mediaPlayer.setDataSource(videoFile.toString());
      mediaPlayer.prepareAsync();
    } catch(IOException e) {
      FenravioLog.e("Couldn't load video", e);
      failed();
    }
  }

  private void showImageSticker(UrlBuilder urlBuilder) {
    // The current drawable serves as the loading placeholder so the previous image stays visible.
    // This call also guarantees imageView is non-null.
    Drawable placeholder = createImageView().getDrawable();
    if (placeholder == null) {
      placeholder = this.placeholder;
    }
    imageView.setLayoutParams(getChildParams());
    ViewGroup.LayoutParams params = getLayoutParams();
    // Wrapping on either axis turns on adjustViewBounds and passes true to the loader.
    if (params != null && (
          params.width == ViewGroup.LayoutParams.WRAP_CONTENT || 
          params.height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
      imageView.setAdjustViewBounds(true);
      AssetLoader.get().loadStickerAsset(urlBuilder, createImageView(), getContext(), placeholder, true);
    } else {
      imageView.setAdjustViewBounds(false);

      AssetLoader.get().loadStickerAsset(urlBuilder, createImageView(), getContext(), placeholder, false);
    }
    showOneView(imageView);
  }

  private void showOneView(View view) {
    // Every child except the given one becomes GONE.
    if (view == null) throw new IllegalStateException("Missing view");
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      child.setVisibility(child == view ? View.VISIBLE : View.GONE);
    }
  }

  private ImageView createImageView() {
    if (imageView == null) {
      imageView = new ImageView(getContext());
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      imageView.setMaxWidth(maxWidth);
      imageView.setMaxHeight(maxHeight);
      addView(imageView, getChildParams());
    } else {
      // make sure the fallback parameters are picked up, if needed
      if (imageView.getLayoutParams() == DEFAULT_PARAMS && getLayoutParams() != null) {
        imageView.requestLayout();
      }
    }
    return imageView;
  }

  @NonNull
  private FrameLayout.LayoutParams getChildParams() {
    // For example, a 300x200 view with 10 px padding on each side gives a 280x180 child, always
    // centred. MATCH_PARENT and other non-positive sizes are copied unchanged.
    ViewGroup.LayoutParams myParams = getLayoutParams();
    FrameLayout.LayoutParams params;
    if (myParams == null) {
      params = DEFAULT_PARAMS;
    } else {
      params = new FrameLayout.LayoutParams(myParams);
      if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT || params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
        // wrapping on either axis wraps the child on both axes
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      } else if (params.width > 0 && params.height > 0) {
        params.width -= getPaddingLeft() + getPaddingRight();
        params.height -= getPaddingTop() + getPaddingBottom();
      }
      params.gravity = Gravity.CENTER;
    }
    return params;
  }

  private static boolean same(ViewGroup.LayoutParams p1, ViewGroup.LayoutParams p2) {
    // Only gravity, width and height are compared; margins are ignored. Params of any other class
    // never match.
    boolean same = p1 instanceof LayoutParams && p2 instanceof LayoutParams;
    if (same) {
      LayoutParams f1 = (LayoutParams) p1;
      LayoutParams f2 = (LayoutParams) p2;
      same = f1.gravity == f2.gravity && p1.width == p2.width && p1.height == p2.height; 
    }
    return same;
  }

  /**
   * Creates the texture view at most once, wiring the surface listener and the current click
   * listener.
   */
  private synchronized void createTextureView() {
    if (textureView == null) {
      textureView = new TextureView(getContext());
      textureView.setSurfaceTextureListener(surfaceTextureListener);
      textureView.setOnClickListener(textureClickListener);
      addView(textureView, getChildParams());
    }
  }

  private TextView createMessageView() {
    // Created lazily with black, centred text.
    if (message == null) {
      message = new TextView(getContext());
      message.setTextColor(0xff000000);
      message.setGravity(Gravity.CENTER);
      addView(message, getChildParams());
    }
    return message;
  }

  private void failed() {
    message(R.string.failed_loading);
  }

  private void message(@StringRes int what) {
    TextView textView = createMessageView();
    textView.setText(what);
    showOneView(message);
  }

  /**
   * Frees the video resources first and the image resources second. It is also called on detach.
   */
  public void release() {
    releaseVideoResources();
    releaseImageResources();
  }

  @Override
  protected void onDetachedFromWindow() {
    release();
    super.onDetachedFromWindow();
  }

  private synchronized void releaseImageResources() {
    if (imageView != null) {
      // Cancels the image view's pending Glide load. Clearing the drawable makes the next
      // showImageSticker fall back to the placeholder field.
      Glide.clear(imageView);
      imageView.setImageDrawable(null);
    }
  }

  private synchronized void releaseVideoResources() {
    if (mediaPlayer != null) {
      mediaPlayer.release();
      // Nulling the player makes the next configureMediaPlayer build a new one and makes
      // onPrepared ignore the old one.
      mediaPlayer = null;
    }
    releaseTextureResources();
  }

  private synchronized void releaseTextureResources() {
    if (surface != null) {
      surface.release();
      surface = null;
    }
    if (textureView != null) {
      // Removing the view and nulling the surface lets the next texture view report its surface
      // without tripping the already-had-a-texture check.
      removeView(textureView);
      textureView = null;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Caps each spec's size at its maximum while keeping its mode. For example, EXACTLY 500 with
    // maxWidth 300 becomes EXACTLY 300.
    int width = MeasureSpec.getSize(widthMeasureSpec);
    if (maxWidth < width) {
      int mode = MeasureSpec.getMode(widthMeasureSpec);
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth,  mode);
    }
    int height = MeasureSpec.getSize(heightMeasureSpec);
    if (maxHeight < height) {
      int mode = MeasureSpec.getMode(heightMeasureSpec);
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,  mode);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Detaching released all resources, so the existing sticker is loaded again.
    if (sticker != null) {
      setSticker(sticker());
    }
  }
}
