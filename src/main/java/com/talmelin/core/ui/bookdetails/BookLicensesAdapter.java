/*
 * Binds a list of license records for one book into RecyclerView rows, each showing the license
 * kind, an identifier with a copy button, a start date and hour, and an end date with a
 * remaining-time message. All visible text comes from LocalizationManager keys. Row position
 * decides the header: the first row stands alone, the second carries a heading that counts the
 * remaining licenses, and later rows get a separator. The copy button keeps the row's identifier
 * as its tag, and its click handler puts that tag on the clipboard.
 */
package com.talmelin.core.ui.bookdetails;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.core.R;
import com.talmelin.core.managers.LicenseManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.models.licenses.LicensePackInfo;
import com.talmelin.core.utils.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class BookLicensesAdapter extends RecyclerView.Adapter<BookLicenseViewHolder> {
    /**
     * Private copy of the caller's list, made in the constructor, so later changes to the caller's
     * list don't shift positions or the item count. Entries may be null, and onBindViewHolder
     * shows a null entry as a loan.
     */
    private ArrayList<LicensePackInfo> licenses;
    /**
     * Kept only so the copy click handler can reach the clipboard service.
     */
    private Context context;

    public BookLicensesAdapter(Context context, ArrayList<LicensePackInfo> licenses) {
        this.context = context;
        this.licenses = new ArrayList<>(licenses);
    }

    @Override
    public int getItemCount() {
        return licenses.size();
    }

    /**
     * Timestamps arrive in seconds, so they are multiplied by 1000 to get the milliseconds the
     * formatter expects. The pattern comes from a translation key, so each language picks its own
     * layout, and the time zone is the device default.
     */
    private String formatDate(String format, long timestamp) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        df.setTimeZone(TimeZone.getDefault());
        return df.format(timestamp * 1000L);
    }

    @Override
    public void onBindViewHolder(BookLicenseViewHolder holder, int position) {
        LicensePackInfo licensePackInfo = licenses.get(position);

        // The header layout follows position. With 4 licenses, row 0 has no header, row 1 shows
        // the heading formatted with 4 - 1 = 3, and rows 2 and 3 show only a separator.
        if (position == 0) {
            holder.sep.setVisibility(View.GONE);
            holder.otherLicenses.setVisibility(View.GONE);
            holder.space.setVisibility(View.GONE);
        } else if (position == 1) {
            holder.sep.setVisibility(View.GONE);
            holder.otherLicenses.setText(String.format(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_OTHER_LICENSES"), licenses.size() - 1));
            holder.otherLicenses.setVisibility(View.VISIBLE);
        } else {
            holder.sep.setVisibility(View.VISIBLE);
            holder.otherLicenses.setVisibility(View.GONE);
        }

        // A null entry is shown as a loan with no identifier, no copy button, blank start fields
        // and an unlimited end.
        if (licensePackInfo == null) {
            holder.type.setText(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_TYPE_LOAN"));
            holder.id.setVisibility(View.GONE);
            holder.copy.setVisibility(View.GONE);
            holder.startDate.setText("");
            holder.startHour.setText("");
            holder.endDate.setText(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_END_UNLIMITED"));
            holder.endMsg.setVisibility(View.GONE);
        } else {
            holder.startDate.setText(formatDate(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_DATE_FORMAT"), licensePackInfo.startDate));
            holder.startHour.setText(formatDate(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_HOUR_FORMAT"), licensePackInfo.startDate));
            holder.copy.setVisibility(View.VISIBLE);

            // mutate() gives this image its own drawable state, so the tint does not spread to
            // other views that share the same resource drawable.
            ColorUtils.applyFilterColor(holder.copy.getDrawable().mutate(), 0xFF0288D1);

            // The type decides which identifier is shown and later copied: the transaction id for
            // purchases and the access code for codes. Purchases always show an unlimited end.
            switch (licensePackInfo.type) {
                case "inapp":
                    holder.type.setText(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_TYPE_PURCHASE"));
                    holder.id.setText(String.format(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_ID"), licensePackInfo.purchaseInfo.transactionId));
                    holder.copy.setTag(licensePackInfo.purchaseInfo.transactionId);

                    holder.endDate.setText(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_END_UNLIMITED"));
                    holder.endMsg.setVisibility(View.GONE);
                    break;
                case "access_code":
                    holder.type.setText(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_TYPE_ACCESS_CODE"));
                    holder.id.setText(String.format(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_ID"), licensePackInfo.accessCode));
                    holder.copy.setTag(licensePackInfo.accessCode);

                    // The result is read three ways: 0 means unlimited, a negative value means
                    // expired, and a positive value is the remaining time, which the code divides
                    // by 3600 to get hours.
                    long expireTime = LicenseManager.getInstance().getExpirationTime(licensePackInfo.endDate);
                    if (expireTime == 0) {
                        holder.endDate.setText(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_END_UNLIMITED"));
                        holder.endMsg.setVisibility(View.GONE);
                    } else if (expireTime < 0) {
                        holder.endDate.setText(formatDate(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_DATE_FORMAT"), licensePackInfo.endDate));
                        holder.endMsg.setText(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_END_EXPIRED"));
                    } else {
                        holder.endDate.setText(formatDate(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_DATE_FORMAT"), licensePackInfo.endDate));

                        String msg;
                        // Integer division truncates. For example, 5400 gives 1 hour and the
                        // singular hour key, and 36000 gives 10 hours and the plural key. 129600
                        // gives 36 hours, 36 / 24 = 1.5 rounds to 2, and the days key is used.
                        // 100800 gives 28 hours, about 1.17, which rounds to 1 and uses the
                        // single-day key.
                        long hours = expireTime / 3600;
                        if (hours < 2) {
                            msg = String.format(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_END_EXPIRE_HOUR"), hours);
                        } else if (hours < 24) {
                            msg = String.format(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_END_EXPIRE_HOURS"), hours);
                        } else {
                            long days = Math.round((double) hours / 24);
                            if (days > 1) {
                                msg = String.format(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_END_EXPIRE_DAYS"), days);
                            } else {
                                msg = String.format(LocalizationManager.getInstance().translateString("GT_CONTENT_DETAILS_LICENSE_END_EXPIRE_DAY"), days);
                            }
                        }
                        holder.endMsg.setText(msg);
                    }
                    break;
            }

            // The tag is read at click time, so the handler copies whatever identifier the most
            // recent bind stored; "id" is only the clip's label.
            holder.copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("id", v.getTag().toString());
                    clipboard.setPrimaryClip(clip);
                }
            });
        }
    }

    @Override
    public BookLicenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each inflated row is localized once here, before binding sets the per-row text.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_details_license_item, parent, false);
        LocalizationManager.getInstance().localizeView(view);
        return new BookLicenseViewHolder(view);
    }
}
