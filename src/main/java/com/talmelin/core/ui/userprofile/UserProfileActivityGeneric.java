/*
 * Shows and edits the signed-in user's profile through a UserProfileFragment that shares a
 * UserProfileViewModel holding pending changes. save() is reached from the fragment callback, the
 * picture-choice event, camera and gallery results, and the back-press dialog. It turns pending
 * changes into one parameter map. When a new avatar is pending, it first obtains a signed URL and
 * uploads the file, then sends the update. A counter of requests in flight drives the progress
 * bar, and on creation fresh user info is fetched and the avatar bitmap is cached locally before
 * the fragment is refreshed.
 */
package com.talmelin.core.ui.userprofile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talmelin.core.R;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.user.APIGenerateSignedUrlResponse;
import com.talmelin.core.apis.v2.user.APIUserInfos;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.services.ConnectivityService;
import com.talmelin.core.ui.UserFormActivity;
import com.talmelin.core.ui.userprofile.events.ChangePictureEvent;
import com.talmelin.core.ui.userprofile.events.UserProfileUpdateEvent;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.StringUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserProfileActivityGeneric
        extends UserFormActivity
        implements UserProfileFragment.OnUserProfileFragmentInteractionListener {
    //CONST
    private static final String TAG = "UserProfile";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * REQUEST_CAMERA is the separate code for the runtime camera permission request.
     */
    private static final int IMPORT_IMAGE = 1;
    private static final int CAPTURE_IMAGE = 2;

    private static final int REQUEST_CAMERA = 0;

    // DATA

    private UserProfileViewModel viewModel;

    private UserProfileFragment profileFragment;
    //PROGRESS
    private android.widget.ProgressBar progressBar;
    /**
     * Count of requests in flight; incrementProgress and decrementProgress keep the progress bar
     * visible while it is above zero, and save() resets it to zero.
     */
    private int pendingRequests;
    /**
     * Parameters for the next update request, shared by save(), the avatar upload callbacks and
     * sendUserUpdate; save() clears it before refilling it.
     */
    private HashMap<String, String> updateParams = new HashMap<String, String>();

    /**
     * The camera opens only if some app can handle the capture intent; otherwise nothing happens
     * and no result arrives.
     */
    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, CAPTURE_IMAGE);
        }
    }

    // UI
    public UserProfileFragment getUserProfileFragment() {
        return profileFragment;
    }

    public void importFromGallery() {
        // The picked image comes back to onActivityResult under IMPORT_IMAGE as a content URI in
        // the result data.
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, IMPORT_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both branches store the bitmap as the temporary avatar, record its path as the pending
        // "photo" change, redraw the avatar and save at once; any exception, such as an unreadable
        // URI, ends in a generic toast.
        switch (requestCode) {
            case IMPORT_IMAGE:
                try {
                    if (resultCode == RESULT_OK && data != null) {

                        Uri selectedImage = data.getData();
                        Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);

                        if (bm != null) {
                            UsersManager.getInstance().saveTmpAvatar(bm);
                            viewModel.addChange("photo", UsersManager.getInstance().getTmpAvatarFullPath());
                            getUserProfileFragment().refreshAvatar();
                            save();
                        }

                    } else {
                        // Reached when the pick was cancelled or returned no data.
                        Toast.makeText(this, "You haven't picked Image",
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case CAPTURE_IMAGE:

                try {
                    if (resultCode == RESULT_OK) {
                        // The capture intent sets no output URI, so the image is the small bitmap
                        // in the "data" extra; a cancelled capture skips this silently, and
                        // missing extras throw into the catch below.
                        Bitmap bm = (Bitmap) data.getExtras().get("data");
                        if (bm != null) {
                            UsersManager.getInstance().saveTmpAvatar(bm);
                            viewModel.addChange("photo", UsersManager.getInstance().getTmpAvatarFullPath());
                            getUserProfileFragment().refreshAvatar();
                            save();

                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
                }


                break;
        }

    }

    @Override
    public void onBackPressed() {
        // With unsaved changes the user must choose to save or discard, and either choice finishes
        // the activity; without changes, back behaves normally.
        if (viewModel.hasChanges()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(LocalizationManager.getInstance().translateString("GT_USER_CONFIRM_LOSE_TITLE"));
            builder.setMessage(LocalizationManager.getInstance().translateString("GT_USER_CONFIRM_LOSE_MSG"));
            builder.setPositiveButton(LocalizationManager.getInstance().translateString("GT_USER_SAVE"),
                    this::saveAndFinish);
            builder.setNegativeButton(LocalizationManager.getInstance().translateString("GT_USER_DONT_SAVE"),
                    this::discardAndFinish);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class asks for a restart, none of the layout, view model or fetch below is
        // set up.
        if (needRestartApp()) {
            return;
        }

        setContentView(R.layout.user_profile_activity);

        // ViewModelProvider returns the same view model after a configuration change, so pending
        // changes survive recreation.
        viewModel = new ViewModelProvider(this).get(UserProfileViewModel.class);

        fullscreenActivity();
        setupActionBar(true);
        setActionBarTitle(StringUtils.getString("GT_USER_PROFILE_TITLE"));
        getSupportActionBar().setHomeActionContentDescription(LocalizationManager.getInstance()
                .translateString("GT_PROFILE_BACK_BUTTON_ACCESS_LABEL"));
        progressBar = findViewById(R.id.indeterminateBar);
        // The fragment is restored by the fragment manager on recreation, so look it up and give it
        // the view model every time. Leftover temporary avatars are deleted only on a fresh start,
        // so a stale image is never picked up by a later save.
        profileFragment = (UserProfileFragment) getSupportFragmentManager().findFragmentById(R.id.user_profile_fragment);
        getUserProfileFragment().setData(viewModel);
        if (savedInstanceState == null) {
            //Initialization
            UsersManager.getInstance().deleteTmpAvatar();

        }
        // Runs on every creation, including recreation, so the shown data is refetched each time.
        refreshUserInfo();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LanguageChangedEvent event) {
        setActionBarTitle(StringUtils.getString("GT_USER_PROFILE_TITLE"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // Only a grant of the single requested permission launches the camera; a denial or an
            // empty result does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            }
        }
    }

    @Override
    public void onUserProfileChangeData() {
        save();
    }

    @Override
    public void onUserProfileChangePictureClicked() {
        ChangePictureDialog diag = new ChangePictureDialog();
        diag.show(getFragmentManager(), "ChangePictureDlg");
    }


    protected void refresh() {
        getUserProfileFragment().refresh();
    }

    protected void save() {

        // Each save starts from a zero count and an empty parameter map.
        pendingRequests = 0;
        updateParams.clear();

        boolean waitForImageUpload = false;
        // A null "photo" change means the picture was removed; a non-null one is the path of a new
        // temporary avatar to upload.
        if (viewModel.containsChange("photo")) {

            // Removal deletes the local avatar and sends "undefined" as the avatar value; the
            // increment and decrement cancel out, so the count is back to zero.
            if ((String) viewModel.getChange("photo") == null) {
                incrementProgress();
                UsersManager.getInstance().deleteAvatar();
                updateParams.put("avatar", "undefined");
                decrementProgress();
            } else {

                // The temporary avatar becomes the saved one before upload, because the upload
                // reads getAvatarFullPath.
                UsersManager.getInstance().acceptTmpAvatar();
                final APIServiceV2 api = (APIServiceV2) APIManager.getAPI("v2");
                // Without a v2 API, waitForImageUpload stays false and the update is sent at the
                // end without an avatar, yet the photo change is still removed.
                if (api != null) {
                    incrementProgress();
                    waitForImageUpload = true;
                    // need to get signedUrl
                    api.generateSignedUrl(UsersManager.getInstance().getUserToken(), UsersManager.getInstance().getUserId(), new APICallback<APIGenerateSignedUrlResponse>() {
                        @Override
                        public void onError(APIError error) {
                            Log.e(TAG, "" + error.getCode() + ": " + error.getMessage());
                            sendUserUpdate();
                            decrementProgress();
                        }

                        @Override
                        public void onSuccess(APIResponse<?> response) {
                            APIGenerateSignedUrlResponse signedUrlResponse = (APIGenerateSignedUrlResponse) response.getResponse();

                            Log.d(TAG, "signedUrl = " + signedUrlResponse.url);

                            // Decrementing then incrementing keeps the count unchanged while
                            // moving from the URL request to the upload, so the bar stays visible
                            // between them.
                            decrementProgress();
                            incrementProgress();
                            api.uploadImage(signedUrlResponse.url, UsersManager.getInstance().getAvatarFullPath(), new APICallback<Void>() {
                                @Override
                                public void onError(APIError error) {
                                    Log.e(TAG, "" + error.getCode() + ": " + error.getMessage());
                                    sendUserUpdate();
                                    decrementProgress();
                                }

                                @Override
                                public void onSuccess(APIResponse<?> response) {
                                    // The avatar is only added to the parameters after a
                                    // successful upload, and the update is sent from here so that
                                    // it carries it.
                                    updateParams.put("avatar", signedUrlResponse.full);
                                    UsersManager.getInstance().updateAvatarCacheId();
                                    sendUserUpdate();
                                    decrementProgress();
                                }
                            });
                        }
                    });
                }
            }

            // The photo change is dropped whatever the outcome of the upload.
            viewModel.removeChange("photo");
        }

        if (viewModel.containsChange("username")) {
            // The "username" change is sent under the "email" key.
            updateParams.put("email", (String) viewModel.getChange("username"));
            viewModel.removeChange("username");
        }

        // Any name change sends the full identity. For example, with only firstname changed to
        // "Ana" and a stored last name "Lee", identity is "Ana Lee"; with both missing it is a
        // single space.
        if (viewModel.containsChange("firstname") || viewModel.containsChange("lastname")) {

            String updateFirstName = (String) viewModel.getChange("firstname");
            String updateLastName = (String) viewModel.getChange("lastname");

            if (updateFirstName == null)
                updateFirstName = viewModel.getFirstName();
            if (updateLastName == null)
                updateLastName = viewModel.getLastName();

            updateParams.put("identity", String.format("%s %s", updateFirstName == null ? "" : updateFirstName, updateLastName == null ? "" : updateLastName));
            viewModel.removeChange("firstname");
            viewModel.removeChange("lastname");
        }

        // While an upload is pending, the upload callbacks send the update once the avatar is
        // known or has failed, so sending here would go out without it.
        if (!waitForImageUpload) {
            sendUserUpdate();
        }
    }

    @Override
    public void setUI() {
        // Whether this screen is enabled comes from the app config.
        isEnabled = ConfigManager.getInstance().getConfigApp().screens.userProfile.enabled;
    }


    @Override
    protected void setupActionBar(boolean foreground) {

        Toolbar toolbar = (Toolbar) findViewById(R.id.user_profile_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The toolbar is installed first so that getSupportActionBar returns the action bar for
        // this toolbar.
        super.setupActionBar(foreground);

        actionBar.setDisplayHomeAsUpEnabled(true);

        int iconColor = topBarForegroundColor();
        Drawable homeIcon;
        // Lollipop and later load the back icon with the theme; older versions look up a separate
        // drawable by name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            homeIcon = getResources().getDrawable(
                    R.drawable.ic_generic_back, getBaseContext().getTheme());

        } else {
            int resId = getBaseContext().getResources().
                    getIdentifier("ic_generic_back_api19", "drawable", getBaseContext().getPackageName());
            homeIcon = ContextCompat.getDrawable(getBaseContext(), resId);
        }
        // The back icon is tinted with the same colour as the top bar foreground.
        ColorUtils.applyFilterColor(homeIcon, iconColor);
        toolbar.setNavigationIcon(homeIcon);

    }

    @Override
    public int topBarForegroundColor() {
        return ConfigManager.getInstance().getConfigApp().theme.getTheme().fontDarkGrey.getValue();
    }

    // PRIVATE
    private void saveAndFinish(DialogInterface dialog, int i) {
        // save only starts requests, and finish does not wait for them, so their callbacks can run
        // after the activity has finished.
        save();
        finish();
    }

    private void discardAndFinish(DialogInterface dialog, int i) {
        // Discarding deletes the temporary avatar file; the view model's pending changes are not
        // cleared before finishing.
        UsersManager.getInstance().deleteTmpAvatar();
        finish();
    }

    private void loadAvatarImage() {

        // Both Glide caches are skipped so the current server avatar is fetched; the bitmap is
        // stored as the local avatar and the fragment then refreshed.
        Glide.with(this)
                .asBitmap()
                .load(viewModel.getAvatar())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        UsersManager.getInstance().saveAvatar(resource);
                        refresh();
                    }
                });
    }

    // PROGRESS

    private void incrementProgress() {
        // The bar follows the count: 0 to 1 shows it, 1 to 0 hides it.
        progressBar.setVisibility(++pendingRequests > 0 ? View.VISIBLE : View.GONE);
    }

    private void decrementProgress() {
        progressBar.setVisibility(--pendingRequests > 0 ? View.VISIBLE : View.GONE);
    }

    private void refreshUserInfo() {

        // When offline or without a token nothing is fetched, and the fragment keeps what the view
        // model already holds.
        if (!ConnectivityService.isConnected())
            return;

        String token = UsersManager.getInstance().getUserToken();
        if (token == null)
            return;

        APIServiceV2 api = (APIServiceV2) APIManager.getAPI("v2");
        if (api != null) {

            api.getUserByToken(token, new APICallback<APIUserInfos>() {
                @Override
                public void onError(APIError error) {
                    if (error.getMessage() != null)
                        Log.e(TAG, error.getMessage());
                }

                @Override
                public void onSuccess(APIResponse<?> response) {
                    APIUserInfos userInfos = (APIUserInfos) response.getResponse();
                    // Server data replaces the stored credentials, is persisted, and only then
                    // reaches the view model.
                    UsersManager.getInstance().updateCredentials(userInfos);
                    UsersManager.getInstance().saveCredentials();
                    viewModel.updateInfos(userInfos);

                    // With an avatar, the refresh happens after the image has loaded; without one,
                    // it happens at once.
                    if (viewModel.getAvatar() != null) {
                        loadAvatarImage();
                    } else {
                        refresh();
                    }
                }
            });
        }

    }

    private void sendUserUpdate() {
        // An empty map sends no request, but UserProfileUpdateEvent is still posted on every call.
        if (!updateParams.isEmpty()) {
            incrementProgress();
            APIServiceV2 api = (APIServiceV2) APIManager.getAPI("v2");

            api.updateUserWithParams(UsersManager.getInstance().getUserToken(), updateParams, new APICallback<APIUserInfos>() {
                @Override
                public void onError(APIError error) {
                    Log.e(TAG, "" + error.getCode() + ": " + error.getMessage());
                    decrementProgress();
                }

                @Override
                public void onSuccess(APIResponse<?> response) {
                    APIUserInfos userInfos = (APIUserInfos) response.getResponse();
                    UsersManager.getInstance().updateCredentials(userInfos);
                    UsersManager.getInstance().saveCredentials();

                    decrementProgress();
                    // The saved-changes toast appears only when the identity was part of this
                    // update.
                    if (updateParams.containsKey("identity")) {
                        Toast.makeText(UserProfileActivityGeneric.this, LocalizationManager.getInstance().translateString("GT_USER_PROFILE_MODIFICATIONS_SAVED"), Toast.LENGTH_LONG).show();
                    }

                    viewModel.updateInfos(userInfos);
                    refresh();
                }
            });
        }
        // Posted as soon as the request has started, before its response arrives.
        EventsManager.getEventBus().post(new UserProfileUpdateEvent());
    }

    // Events

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigChangedEvent event) {
        // A config change can alter the enabled state and the top bar colour, so both are applied
        // again.
        setUI();
        setupActionBar(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ChangePictureEvent event) {

        int choice = event.getChoice();

        // Choice 0 takes a photo, 1 imports from the gallery and 2 removes the picture; other
        // values are ignored.
        switch (choice) {
            // take a photo
            case 0:
                int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                } else {
                    // The result arrives in onRequestPermissionsResult under REQUEST_CAMERA, which
                    // launches the camera on a grant.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                }
                break;

            // import from gallery
            case 1:
                importFromGallery();
                break;

            // remove the picture
            case 2:
                // A null "photo" change marks removal, which save() turns into deleting the avatar
                // and sending "undefined".
                viewModel.addChange("photo", null);
                UsersManager.getInstance().deleteTmpAvatar();
                getUserProfileFragment().refreshAvatar();
                save();
                break;
        }
    }
}
