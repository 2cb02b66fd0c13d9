/*
 * Copies project id, title, author and cover from an APIExpiredBookInfo into final public fields,
 * so none of them can be reassigned after construction.
 */
package com.talmelin.core.models.licenses;

import com.talmelin.core.apis.v2.licenses.APIExpiredBookInfo;

public class ExpiredBookInfo {
    public final String projectId;
    public final String title;
    public final String author;
    public final String cover;
    
    public ExpiredBookInfo(APIExpiredBookInfo apiExpiredBookInfo) {
        this.projectId = apiExpiredBookInfo.projectId;
        this.title = apiExpiredBookInfo.title;
        this.author = apiExpiredBookInfo.author;
        this.cover = apiExpiredBookInfo.cover;
    }
}
