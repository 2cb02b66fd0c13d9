/*
 * Builds a final-field copy of an APILicensePackInfo: the type, start and end dates, access code,
 * an optional purchase record and the project id list. The nested PurchaseInfo copies the
 * transaction id and market store from the API's own purchase record.
 */
package com.talmelin.core.models.licenses;

import com.talmelin.core.apis.v2.licenses.APILicensePackInfo;

import java.util.ArrayList;

public class LicensePackInfo {
    public static final String PURCHASE = "inapp";
    public static final String ACCESS_CODE = "access_code";

    public final String type;
    public final Long startDate;
    public final Long endDate;
    public final String accessCode;
    public final PurchaseInfo purchaseInfo;
    public final ArrayList<String> projectIds;

    public LicensePackInfo(APILicensePackInfo apiLicensePackInfo) {
        this.type = apiLicensePackInfo.type;
        this.startDate = apiLicensePackInfo.getStartDate();
        this.endDate = apiLicensePackInfo.getEndDate();
        this.accessCode = apiLicensePackInfo.accessCode;
        this.purchaseInfo = apiLicensePackInfo.purchaseInfo != null ? new PurchaseInfo(apiLicensePackInfo.purchaseInfo) : null;
        // Copies the list, so later edits to the API object's list do not show here; a null
        // projectIds throws NullPointerException.
        this.projectIds = new ArrayList<>(apiLicensePackInfo.projectIds);
    }

    public class PurchaseInfo {

        public String transactionId;
        public String marketStore;

        public PurchaseInfo(APILicensePackInfo.PurchaseInfo apiLicensePackInfo) {
            this.transactionId = apiLicensePackInfo.transactionId;
            this.marketStore = apiLicensePackInfo.marketStore;
        }
    }
}
