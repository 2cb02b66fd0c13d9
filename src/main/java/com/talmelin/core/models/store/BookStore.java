/*
 * Public-field model of a book: ids, texts, price and currency, format and version strings,
 * availability flags, contents, metas, sharing, size and dates, plus Play Billing SKU details.
 * getApiID chooses which id to expose, and getInAppPurchaseId turns a blank purchase id into an
 * empty string.
 */
package com.talmelin.core.models.store;

import com.android.billingclient.api.SkuDetails;
import com.talmelin.core.utils.StringUtils;

import java.util.ArrayList;

public class BookStore {
    public String id;
    public int api_id;
    public String newapi_id;
    public String title;
    public String authors;
    public String author;
    public String description;
    public String subtitle;
    public String format;
    public float price;
    public String currency;
    public String inAppPurchaseId;
    public String type;
    public MetasStore metas;
    public String book_content_id;

    public String version;
    public String book_format;
    public String book_type;
    public String isbn;
    public String cover;

    public String project_id;
    public Object link;
    public Boolean available;
    public Boolean buyable;
    public Boolean published;
    public Boolean compatible;
    public String requiredVersion;
    public Boolean bought;

    public ArrayList<ContentStore> contents = new ArrayList<>();
    public MetasStore project_metas;
    public SharingStore sharing;
    public Long unzipped_size;
    public Long export_date;

    public Long $created_at;
    public Long $updated_at;
    public Long licenseEndDate;
    public SkuDetails skuDetails;

    /**
     * Prefers a non-empty newapi_id and otherwise returns api_id as text, e.g. newapi_id null or
     * "" with api_id 42 gives "42".
     */
    public String getApiID(){
        if(this.newapi_id != null && this.newapi_id.length() > 0){
            return this.newapi_id;
        }

        return Integer.toString(this.api_id);
    }

    /**
     * Returns "" whenever StringUtils.isBlank accepts the stored id, and the id itself otherwise.
     */
    public String getInAppPurchaseId() {
        return StringUtils.isBlank(inAppPurchaseId) ? "" : inAppPurchaseId;
    }
}
