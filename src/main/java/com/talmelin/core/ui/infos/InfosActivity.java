package com.talmelin.core.ui.infos;

import android.os.Bundle;
import android.webkit.URLUtil;

import com.talmelin.core.databinding.InfosActivityBinding;
import com.talmelin.core.ui.BaseActivity;

/**
 * Information page of a top bar menu item: extra "title" is its label, extra "content" the page
 * path, a web URL or a file of the app assets.
 */
public class InfosActivity extends BaseActivity {
    private InfosActivityBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any view is set when the app must restart.
        if (needRestartApp()) {
            return;
        }
        binding = InfosActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        CharSequence title = getIntent().getCharSequenceExtra("title");
        setupActionBar(true);
        // A missing title shows an empty title.
        setActionBarTitle(title != null ? title.toString() : "");
        String path = getIntent().getStringExtra("content");
        if (path != null) {
            binding.content.loadUrl(URLUtil.isNetworkUrl(path) || path.contains("://") ? path : "file:///android_asset/" + path);
        }
    }

    @Override
    public void setUI() {
        isEnabled = true;
    }
}
