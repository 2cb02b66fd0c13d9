/*
 * Shows a titled list dialog with three localized picture options and reports the tapped option by
 * posting a ChangePictureEvent on the shared event bus rather than calling a listener.
 */
package com.talmelin.core.ui.userprofile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.ui.userprofile.events.ChangePictureEvent;

import java.util.Arrays;
import java.util.List;

public class ChangePictureDialog extends DialogFragment {

    /**
     * which is the tapped row's index in the order built below (0 shoot photo, 1 from library, 2
     * delete photo), so anything receiving the event must follow that same order.
     */
    private static void onPictureOptionSelected(DialogInterface dialog, int which) {
        EventsManager.getEventBus().post(new ChangePictureEvent(which));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LocalizationManager.getInstance();
        List<String> optionList = Arrays.asList(
                LocalizationManager.getInstance().translateString("GT_USER_SHOOT_PHOTO"),
                LocalizationManager.getInstance().translateString("GT_USER_FROM_LIBRARY"),
                LocalizationManager.getInstance().translateString("GT_USER_DELETE_PHOTO")
        );
        // setItems takes a CharSequence array, so the three-entry list is copied into an array of
        // the same size.
        CharSequence[] optionArray = optionList.toArray(new CharSequence[optionList.size()]);

        builder.setTitle(LocalizationManager.getInstance().translateString("GT_USER_FORM_AVATAR_BUTTON_TITLE"))
            .setItems(optionArray, (dialog, which) -> onPictureOptionSelected(dialog, which));

        return builder.create();
    }
}
