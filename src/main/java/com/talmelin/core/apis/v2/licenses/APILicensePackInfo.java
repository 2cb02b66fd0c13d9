/*
 * Describes one license pack with public string fields, a project id list and nested purchase
 * details; the getters turn the stored ISO 8601 dates into epoch seconds.
 */
package com.talmelin.core.apis.v2.licenses;

import com.talmelin.core.utils.DateUtils;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class APILicensePackInfo {

    public String accessCode;
    public String endDate;
    public ArrayList<String> projectIds;
    public PurchaseInfo purchaseInfo;
    public String startDate;
    public String type;

    public class PurchaseInfo {

        public String marketStore;
        public String transactionId;

        public PurchaseInfo() {
        }

    }

    public APILicensePackInfo() {
    }

    public Long getEndDate() {
        // DateUtils gives milliseconds, and integer division by 1000 drops the remainder, so 1500
        // ms becomes 1 second.
        return DateUtils.ISO8601toMs(this.endDate) / 1000;
    }

    public Long getStartDate() {
        return DateUtils.ISO8601toMs(this.startDate) / 1000;
    }

}
