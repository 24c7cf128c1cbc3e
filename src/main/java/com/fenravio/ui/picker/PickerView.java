/*
 * Hosts the sticker picker and the GIF picker in a layout chosen by the pv_mode attribute. In BOTH
 * mode a vertical pager, with touch disabled, holds the GIF picker on page 0 and the sticker
 * picker on page 1. Each picker's back button flips the pager, and the selected page is saved and
 * restored through PickerPreferences. The public methods forward to whichever pickers the layout
 * contains, skipping absent ones. The view itself is the pickers' parent callback and relays
 * selections to the callback set by the app.
 */
package com.fenravio.ui.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenravio.library.FenravioLog;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.api.model.UserPack;
import com.fenravio.ui.R;
import com.fenravio.ui.pagination.LaxViewPager;
import com.fenravio.ui.pagination.PagerAdapter;
import com.fenravio.ui.pagination.VerticalViewPager;

import java.util.List;

/**
 * This class hosts the sticker picker and the gif picker.
 */
public class PickerView extends FrameLayout implements PickerCallback {
  public enum Mode {
    BOTH(R.layout.fenravio_picker_both),
    STICKERS(R.layout.fenravio_picker_stickers),
    GIFS(R.layout.fenravio_picker_gifs);
    final int layout;

    Mode(@LayoutRes final int layout) {
      this.layout = layout;
    }

    static Mode of(String name) {
      // Enum.valueOf throws on a null or unknown name, so both fall back to STICKERS. For example,
      // the first launch, with no saved mode, opens on stickers.
      Mode mode;
      try {
        mode = Mode.valueOf(name);
      } catch (Exception e) {
        mode = STICKERS;
      }
      return mode;
    }
  }


  private PickerCallback callback;
  private Mode mode;
  private final StickerPickerView stickerPicker;
  private final GifPickerView gifPicker;
  private final VerticalViewPager viewPager;
  private final PickerPreferences preferences;

  public PickerView(final Context context) {
    this(context, null);
  }

  public PickerView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PickerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PickerView, 0, 0);

    // The attribute is used as an ordinal: 0 is BOTH, 1 is STICKERS and 2 is GIFS. The integer
    // resource supplies the value when the attribute is not set.
    mode = Mode.values()[a.getInt(R.styleable.PickerView_pv_mode, context.getResources().getInteger(R.integer.default_picker_mode))];

    preferences = new PickerPreferences(context);

    a.recycle();

    FenravioLog.i("Mode " + mode);

    inflate(context, mode.layout, this);

    viewPager = (VerticalViewPager) findViewById(R.id.mode_view_pager);
    stickerPicker = (StickerPickerView) findViewById(R.id.sticker_picker);
    gifPicker = (GifPickerView) findViewById(R.id.gif_picker);

    // Only a layout with the mode pager enters here, and the code below uses both pickers without
    // null checks. Such a layout must therefore contain both.
    if (viewPager != null) {
      viewPager.setLax(false);
      // Pages change only through setActiveMode, never by swiping.
      viewPager.setTouchEnabled(false);

      viewPager.setAdapter(new PagerAdapter() {
        @Override
        public int getCount() {
          return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
          // instantiateItem returns the already inflated picker views themselves, so the view is
          // its own key.
          return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup col, int position) {
          View result = null;

          switch (position) {
            case 0:
              result = gifPicker;
              break;
            case 1:
              result = stickerPicker;
              break;
          }

          return result;
        }
      });

      viewPager.addOnPageChangeListener(new LaxViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(final int state) {
        }

        @Override
        public void onPageScrolled(final int pos, final float posOffset, final int posOffsetPx) {
        }

        @Override
        public void onPageSelected(final int pos) {
          preferences.selectedPickerMode(pos == 0 ? Mode.GIFS.name() : Mode.STICKERS.name());
        }
      });

      stickerPicker.showBackButton(R.drawable.gifs, new OnClickListener() {
        @Override
        public void onClick(View v) {
          setActiveMode(Mode.GIFS);
        }
      });

      gifPicker.showBackButton(R.drawable.stickers, new OnClickListener() {
        @Override
        public void onClick(View v) {
          setActiveMode(Mode.STICKERS);
        }
      });


      // The callback is still null during construction, so restoring the saved page here notifies
      // no PickerCallback2.
      setActiveMode(Mode.of(preferences.selectedPickerMode()));
    }

    if (stickerPicker != null) {
      stickerPicker.setParent(this);
    }
    if (gifPicker != null) {
      gifPicker.setParent(this);
    }
  }

  public void setActiveMode(Mode activeMode) {
    // No-op when the mode is already active, or fixed by a layout without the pager, so the
    // callback only sees real changes.
    if (viewPager != null && getActiveMode() != activeMode) {
      // Any mode other than GIFS, including BOTH, maps to the sticker page at index 1.
      viewPager.setCurrentItem(activeMode == Mode.GIFS ? 0 : 1);

      if (callback instanceof PickerCallback2) {
        ((PickerCallback2) callback).onModeChanged(activeMode);
      }
    }
  }

  @Keep
  public Mode getActiveMode() {
    // BOTH is never returned. It resolves to GIFS or STICKERS from the pager's current page, while
    // fixed layouts return their own mode.
    return mode != Mode.BOTH ? mode : viewPager.getCurrentItem() == 0 ? Mode.GIFS : Mode.STICKERS;
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);

    // Each time the window becomes visible, the sticker tabs are rebuilt and the current GIF list
    // is reloaded. Edit mode is excluded.
    if (visibility == VISIBLE && !isInEditMode()) {
      if (stickerPicker != null) {
        stickerPicker.addBunchTabs();
      }
      if (gifPicker != null) {
        gifPicker.refresh();
      }
    }
  }

  public void setPickerCallback(final PickerCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onStickerSelected(final Sticker sticker, final String origin) {
    if (callback != null) {
      callback.onStickerSelected(sticker, origin);
    }
  }

  @Override
  public void onGalleryClicked() {
    if (callback != null) {
      callback.onGalleryClicked();
    }
  }

  @Keep
  public void showBackButton(@DrawableRes final int backButtonImage, final OnClickListener onClickBack) {
    if (stickerPicker != null) {
      stickerPicker.showBackButton(backButtonImage, onClickBack);
    }
    if (gifPicker != null) {
      gifPicker.showBackButton(backButtonImage, onClickBack);
    }
  }

  @Keep
  public void showSecondBackButton(@DrawableRes final int secondBackButtonImage, final OnClickListener onClickSecondBack) {
    if (stickerPicker != null) {
      stickerPicker.showSecondBackButton(secondBackButtonImage, onClickSecondBack);
    }
    if (gifPicker != null) {
      gifPicker.showSecondBackButton(secondBackButtonImage, onClickSecondBack);
    }
  }

  /** Hide the suggestions. */
  @Keep
  public void hideSuggestions() {
    if (stickerPicker != null) {
      stickerPicker.hideSuggestions();
    }
  }

  /**
   * Show the suggestions.
   *
   * @param text      The text which will drive suggestions.
   */
  @Keep
  public void showSuggestions(final String text) {
    // Integer.MAX_VALUE is passed as the shelf life when the caller gives none.
    showSuggestions(text, Integer.MAX_VALUE);
  }

  /**
   * Show the suggestions.
   *
   * @param text          The text which will drive suggestions.
   * @param maxDataShelfLife Passed on to the sticker picker.
   */
  public void showSuggestions(final String text, final int maxDataShelfLife) {
    if (stickerPicker != null) {
      stickerPicker.showSuggestions(text, maxDataShelfLife);
    }
  }

  /**
   * Set the suggestions.
   *
   * @param stickers The suggested stickers.
   */
  @Keep
  public void setSuggestions(List<Sticker> stickers) {
    if (stickerPicker != null) {
      stickerPicker.setSuggestions(stickers);
    }
  }

  /**
   * Display the packs.
   *
   * @param userPacks The packs of the user.
   */
  @Keep
  public void updateUserPacks(final List<UserPack> userPacks) {
    if (stickerPicker != null) {
      stickerPicker.updateUserPacks(userPacks);
    }
  }

  /** Assign the active bunch. */
  @Keep
  public void setActiveBunch(int packId) {
    if (stickerPicker != null) {
      stickerPicker.setActiveBunch(packId);
    }
  }

  public SubPickerView getActivePicker() {
    // Anything other than GIFS selects the sticker picker. In a GIF-only layout that field can be
    // absent, so getActivePicker follows whichever layout was inflated.
    return getActiveMode() == Mode.GIFS ? gifPicker : stickerPicker;
  }

  @Keep
  public String getCurrentOrigin() {
    return getActivePicker().getCurrentOrigin();
  }
}
