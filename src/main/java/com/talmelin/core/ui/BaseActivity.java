package com.talmelin.core.ui;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.talmelin.core.BaseApplication;
import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.config.v4.app.ConfigAppTheme;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.events.api.TokenExpiredEvent;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.FontManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.WorkflowManager;
import com.talmelin.core.managers.remoteconfig.IRemoteConfigEngine;
import com.talmelin.core.managers.remoteconfig.NeedUpdateRemoteConfigEvent;
import com.talmelin.core.managers.remoteconfig.RemoteConfigCommunicationEvent;
import com.talmelin.core.managers.remoteconfig.RemoteConfigManager;
import com.talmelin.core.ui.remoteconfig.CommunicationDialog;
import com.talmelin.core.ui.remoteconfig.MaintenanceActivity;
import com.talmelin.core.utils.ApplicationUtils;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every screen: asks for a restart when the SDK is not ready, registers the screen on the
 * event bus and as the current activity of the workflow and the application, and styles the
 * action bar from the app theme.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Starts true; setUI implementations may overwrite it from the screen's configuration.
     */
    protected boolean isEnabled = true;

    /** Reads the screen's configuration (isEnabled, and views for some screens); run after onCreate and on config changes. */
    public abstract void setUI();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On this early return the screen is neither current nor registered on the bus, so
        // onPostCreate skips setUI and no event reaches it.
        if (needRestartApp()) {
            ApplicationUtils.initiateRestartApp(this);
            return;
        }
        setCurrent();
        // EventBus throws when an object registers twice, so a subclass that registered already is
        // left as is.
        if (!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }
    }

    /** setUI runs once the subclass's onCreate has set its content. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Registration stands for "onCreate got past the restart check", so setUI never reads the
        // configuration of an app that must restart.
        if (EventsManager.getEventBus().isRegistered(this)) {
            setUI();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes back the current slot after another screen held it, for example one shown on top
        // and then closed.
        setCurrent();
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops events from reaching a screen that is going away.
        EventsManager.getEventBus().unregister(this);
        // Cleared only while still pointing here: the next screen may already have claimed the
        // slot in its onCreate or onResume, and must keep it.
        if (BaseApplication.getCurrentActivity() == this) {
            BaseApplication.setCurrentActivity(null);
        }
        if (WorkflowManager.getInstance().getCurrentActivity() == this) {
            WorkflowManager.getInstance().setCurrentActivity(null);
        }
        super.onDestroy();
    }

    private void setCurrent() {
        BaseApplication.setCurrentActivity(this);
        WorkflowManager.getInstance().setCurrentActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the back arrow set by setupActionBar(true); it acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** True when the app was not started through the splash screen and must restart first. */
    public boolean needRestartApp() {
        return ApplicationUtils.needRestartApp(this);
    }

    public ConfigApp getConfigApp() {
        return ConfigManager.getInstance().getConfigApp();
    }

    public IDatabaseUserPreferences getUserPrefs() {
        // The cast assumes the manager under "UserPreferences" implements
        // IDatabaseUserPreferences; any other type throws ClassCastException.
        return (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
    }

    /** The reader search stores the last query and brings it back when the search opens again. */
    public boolean shouldRestoreLastSearch() {
        // True for every screen unless a subclass overrides it.
        return true;
    }

    //region Events
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigChangedEvent event) {
        // setUI runs again so the screen picks up the new configuration.
        setUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LanguageChangedEvent event) {
        setUI();
    }

    /** Shows the remote communication once, on the first screen registered after the splash posts it. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(RemoteConfigCommunicationEvent event) {
        // The sticky event is removed before anything else, so screens that register later do not
        // get it again.
        EventsManager.getEventBus().removeStickyEvent(event);
        if (RemoteConfigManager.getInstance().shouldDisplayCommunication()) {
            // The flag is cleared before the dialog shows, so the communication appears once even
            // if the event comes back.
            RemoteConfigManager.getInstance().needToDisplayCommunication(false);
            new CommunicationDialog().show(getFragmentManager(), "CommunicationDialog");
        }
    }

    /** A 503 or a return to the foreground: the screen in front fetches the remote config again and gives way to a maintenance. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NeedUpdateRemoteConfigEvent event) {
        // Every registered screen gets this event; only the one in front fetches, so one event
        // makes one fetch. The maintenance screen never fetches from here.
        if (WorkflowManager.getInstance().getCurrentActivity() != this || this instanceof MaintenanceActivity) return;
        RemoteConfigManager.getInstance().fetch(this, new IRemoteConfigEngine.IFetchResult() {
            @Override
            public void onSucceeded(boolean changed) {
                // Any maintenance in the fetched config sends the user to the "login" view,
                // whether or not the config changed.
                if (RemoteConfigManager.getInstance().getMaintenance() != null)
                    WorkflowManager.getInstance().displayView(BaseActivity.this, "login", true);
            }

            // On failure the current screen stays as it is.
            @Override
            public void onFailed() {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TokenExpiredEvent event) {
        // Only the screen in front answers, and only when the app redirects to the login.
        if (WorkflowManager.getInstance().getCurrentActivity() == this
                && ConfigManager.getInstance().getInternalConfig().enableLoginRedirectionIfExpiredToken) {
            displayUserTokenExpiredMessage();
        }
    }
    //endregion

    /** Tells the user the session has expired; confirming logs out locally and goes back to the login. */
    public void displayUserTokenExpiredMessage() {
        // Not cancelable: the only way out is the button, so once shown the logout always follows.
        new AlertDialog.Builder(this)
                .setTitle(StringUtils.getString("GT_ALERT_TOKEN_EXPIRED_TITLE"))
                .setMessage(StringUtils.getString("GT_ALERT_TOKEN_EXPIRED_MSG"))
                .setCancelable(false)
                .setPositiveButton(StringUtils.getString("GT_OK"), (dialog, which) -> onTokenExpiredConfirmed())
                .show();
    }

    private void onTokenExpiredConfirmed() {
        // Order: clear the pending message flag, log out locally, open the login, then close this
        // screen.
        UsersManager.getInstance().displayUserTokenExpiredMessage(false);
        UsersManager.getInstance().internalLogout(this);
        WorkflowManager.getInstance().displayView(this, "login", true);
        // Finishing last keeps back from returning to a screen of the expired session.
        finish();
    }

    //region Action bar
    /** Secondary screens (true) get a back arrow and a custom title view in the top bar colours. */
    protected void setupActionBar(boolean enabled) {
        setupActionBar(enabled, true);
    }

    /**
     * With enabled, the title moves into a custom TextView and a back arrow is shown. Without it,
     * the bar shows its own title only when showTitle is set.
     */
    protected void setupActionBar(boolean enabled, boolean showTitle) {
        ActionBar actionBar = getSupportActionBar();
        // Themes without an action bar get no styling.
        if (actionBar == null) {
            return;
        }
        // The bar gives back (getTitle) only a title it shows: a title set while hidden is read once shown.
        actionBar.setDisplayShowTitleEnabled(true);
        CharSequence title = actionBar.getTitle();
        actionBar.setBackgroundDrawable(new ColorDrawable(topBarBackgroundColor()));
        // When the custom view is on, the bar's own title stays hidden so the title is not drawn
        // twice.
        actionBar.setDisplayShowTitleEnabled(showTitle && !enabled);
        actionBar.setDisplayShowCustomEnabled(enabled);
        actionBar.setDisplayHomeAsUpEnabled(enabled);
        // The coloured title is stored even when hidden, so the next call reads it back with
        // getTitle.
        actionBar.setTitle(colored(title));
        if (enabled) {
            // Each call builds a new TextView that replaces any earlier custom view.
            TextView titleView = new TextView(this);
            titleView.setText(title);
            titleView.setTextColor(topBarForegroundColor());
            // 18 sp, as the single-argument setTextSize uses scaled pixels.
            titleView.setTextSize(18);
            titleView.setSingleLine(true);
            // A long title stays on one line and is cut with an ellipsis.
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTypeface(FontManager.getInstance().getTypeFace(getBaseContext(), getTheme(getConfigApp()).fontBold.getValue()));
            actionBar.setCustomView(titleView);
            setActionBarDrawable(R.drawable.ic_generic_back, true);
        }
    }

    /**
     * Sets both the bar's title and the custom title view, if any, so the right text shows in
     * either mode.
     */
    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(colored(title));
        if (actionBar.getCustomView() instanceof TextView) {
            ((TextView) actionBar.getCustomView()).setText(title);
        }
    }

    /** The title in the top bar foreground colour, for the action bar's own title view. */
    private CharSequence colored(CharSequence title) {
        // A null title becomes empty text, since SpannableString does not take null.
        SpannableString text = new SpannableString(title == null ? "" : title);
        text.setSpan(new ForegroundColorSpan(topBarForegroundColor()), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** Sets the up indicator (or the logo) to the drawable, tinted with the top bar foreground colour. */
    public void setActionBarDrawable(int drawableId, boolean displayHomeAsUpEnabled) {
        ActionBar actionBar = getSupportActionBar();
        Drawable icon = ContextCompat.getDrawable(this, drawableId);
        // No action bar or no drawable: nothing changes.
        if (actionBar == null || icon == null) {
            return;
        }
        // mutate() keeps the tint off other users of the same drawable resource.
        ColorUtils.applyFilterColor(icon.mutate(), topBarForegroundColor());
        if (displayHomeAsUpEnabled) {
            actionBar.setHomeAsUpIndicator(icon);
        } else {
            actionBar.setLogo(icon);
            // The logo shows only once logo use is turned on.
            actionBar.setDisplayUseLogoEnabled(true);
        }
    }

    private static ConfigAppTheme getTheme(ConfigApp config) {
        return config.theme.getTheme();
    }

    /** Top bars are light, with items in the primary colour. */
    public int topBarBackgroundColor() {
        return getTheme(getConfigApp()).primaryBackColor.getValue();
    }

    public int topBarForegroundColor() {
        return getTheme(getConfigApp()).primaryColor.getValue();
    }

    public int topBarItemSelectedColor() {
        // Colour of the selected item in top bars.
        return getTheme(getConfigApp()).secondaryColor.getValue();
    }

    /** The foreground colour at 60% opacity, for hints written on the top bar. */
    public int topBarItemHintColor() {
        // Keeps the RGB bits and replaces any alpha with 0x99 (153 of 255, 60%); 0xFF1E88E5
        // becomes 0x991E88E5.
        return (topBarForegroundColor() & 0x00FFFFFF) | 0x99000000;
    }
    //endregion
}
