/*
 * Turns a purchase error event into a UI response: a connectivity dialog, a toast with the
 * result's debug message, or an invalid-purchase dialog offering customer support.
 */
package com.talmelin.core.utils;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talmelin.core.events.inapp.PurchaseErrorEvent;
import com.talmelin.core.managers.CustomerSupportManager;
import com.talmelin.core.ui.GtAlertDialog;
import com.talmelin.core.ui.GtAlertDialogs;

public class InAppHelper
{
	/**
	 * Its parameters match the dialog's button callback, so it can be passed as a lambda. The
	 * dialog and view are not used.
	 */
	private static void openCustomerSupport(AppCompatActivity activity, GtAlertDialog dialog, View view) {
		CustomerSupportManager.displayCustomerSupport(activity);
	}

	public static void onInAppError(AppCompatActivity activity, PurchaseErrorEvent event)
	{
		switch (event.getErrorCode())
		{
			case 504:
			case -10000:
				GtAlertDialogs.alertPurchaseConnectivityIssue(activity.getSupportFragmentManager(), null);
				break;
			case -10002:
			case -10001:
			{
				// The toast appears only when a result exists and its debug message is non-empty.
				// Otherwise these codes show nothing.
				if(event.getResult() != null && !event.getResult().getDebugMessage().isEmpty())
				{
					Toast.makeText(activity, event.getResult().getDebugMessage(), Toast.LENGTH_LONG).show();
				}

			}
				break;
			// Any code not listed above gets the invalid-purchase dialog.
			default:
			{

				GtAlertDialogs.alertPurchaseInvalid(activity.getSupportFragmentManager(), (dialog, view) -> openCustomerSupport(activity, dialog, view));
			}
		}
	}


}
