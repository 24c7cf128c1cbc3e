/*
 * Shows a host app's setup. onCreate initialises the SDK, routes the picker's callbacks to this
 * activity and asks for stickers matching the text field. The recommendation reply goes back to
 * the picker as suggestions.
 */
package com.fenravio.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.fenravio.library.Fenravio;
import com.fenravio.library.api.FenravioApi;
import com.fenravio.library.api.model.Sticker;
import com.fenravio.library.recommendation.RecommendationListener;
import com.fenravio.ui.picker.PickerCallback;
import com.fenravio.ui.picker.PickerView;

import fm.guillaume.pleymojis.R;

import java.util.List;

/**
 * A host app's part in using the library: init the SDK, show the picker, take what is picked,
 * and ask for stickers that go with a text.
 */
public class ExampleActivity extends Activity implements PickerCallback, RecommendationListener {

    private PickerView picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fenravio.Builder builder = new Fenravio.Builder(this, getString(R.string.fenravio_domain), "example-user", getString(R.string.fenravio_secret_key));
        // The assets base URL is passed to the builder only when the system property is set.
        if (System.getProperty("fenravio.assets.url") != null) {
            builder.setAssetsBaseUrl(System.getProperty("fenravio.assets.url"));
        }
        // init runs before setContentView, so the SDK is set up before any library view in the
        // layout is created.
        Fenravio.init(builder);
        setContentView(R.layout.example_picker);
        picker = (PickerView) findViewById(R.id.example_picker);
        picker.setPickerCallback(this);
        EditText text = (EditText) findViewById(R.id.example_text);
        text.setText("hello cat");
        // picker is assigned above, so it is already set when this activity gets the
        // recommendation; both the EditText and its current text are passed.
        FenravioApi.get().stickerRecommendation(text, text.getText(), this);
    }

    @Override
    public void onStickerSelected(Sticker sticker, String origin) {
        Log.i("Example", "Selected sticker " + sticker.id + " from " + origin);
    }

    @Override
    public void onGalleryClicked() {
        Log.i("Example", "Gallery clicked");
    }

    @Override
    public void onStickerRecommended(EditText view, String text, List<Sticker> stickers) {
        Log.i("Example", stickers.size() + " stickers go with \"" + text + "\"");
        // The recommended stickers become the picker's suggestions.
        picker.setSuggestions(stickers);
    }
}
