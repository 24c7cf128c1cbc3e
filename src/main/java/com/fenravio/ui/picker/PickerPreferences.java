/*
 * Stores picker choices in the app's default SharedPreferences under fixed keys: the sticker
 * origin, the GIF mode and one sub-mode per GIF mode, the picker page, and the last pack added or
 * removed. All writes use apply, so they are saved in the background.
 */
package com.fenravio.ui.picker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenravio.library.InsertionOrigin;

public class PickerPreferences {
  private final SharedPreferences preferences;

  public PickerPreferences(Context context) {
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public String selectedOrigin() {
    // Returns null until an origin other than suggestions has been saved.
    return preferences.getString("fenravio_picker_selected_origin", null);
  }

  public boolean selectedSuggestions() {
    return preferences.getBoolean("fenravio_picker_selected_origin_suggestions", false);
  }

  public void selectedOrigin(String selectedOrigin) {
    final SharedPreferences.Editor edit = preferences.edit();
    // Choosing suggestions sets only the flag and leaves the stored origin alone. For example,
    // after choosing popular and then suggestions, selectedOrigin still returns popular and
    // selectedSuggestions returns true.
    final boolean suggestions = InsertionOrigin.Name.suggestions.name().equals(selectedOrigin);
    if (!suggestions) {
      edit.putString("fenravio_picker_selected_origin", selectedOrigin);
    }
    edit.putBoolean("fenravio_picker_selected_origin_suggestions", suggestions).apply();
  }

  public String selectedGifOrigin() {
    return preferences.getString("fenravio_picker_gif_selected_origin", null);
  }


  public void selectedGifOrigin(String selectedGifOrigin) {
    preferences.edit().putString("fenravio_picker_gif_selected_origin", selectedGifOrigin).apply();
  }

  public String getSelectedGifOriginSub(String base, String defaultSubmode) {
    // Each GIF mode base gets its own key suffix. When nothing has been stored for that base, the
    // caller's default comes back.
    return preferences.getString("fenravio_picker_gif_selected_origin_" + base, defaultSubmode);
  }

  public void setSelectedGifOriginSub(String base, String subMode) {
    preferences.edit().putString("fenravio_picker_gif_selected_origin_" + base, subMode).apply();
  }

  public String selectedPickerMode() {
    return preferences.getString("fenravio_picker_mode", null);
  }

  public void selectedPickerMode(String selectedPickerMode) {
    preferences.edit().putString("fenravio_picker_mode", selectedPickerMode).apply();
  }

  public void lastPackAdded(int idPackAdded) {
    preferences.edit().putInt("last_pack_added", idPackAdded).apply();
  }

  public void lastPackRemoved(int idPackRemoved) {
    preferences.edit().putInt("last_pack_removed", idPackRemoved).apply();
  }
}
