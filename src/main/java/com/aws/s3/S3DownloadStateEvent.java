/*
 * Carries one download status update: state_id holds one of the state constants below, id the
 * transfer id and cbId the caller's callback token.
 */
package com.aws.s3;

import java.io.Serializable;

public class S3DownloadStateEvent implements Serializable {
    public static final int state_exception_params=0x0100;
    public static final int state_exception_unsupportformat=0x0101;
    public static final int state_exception_neterror=0x0102;
    public static final int state_exception_res_404=0x0103;
    public static final int state_download_ok=0x0104;
    public static final int state_download_progress=0x0105;
    public static final  int state_download_failed=0x0106;
    public static final  int state_canceled=0x0107;
    public static final  int state_set_loading_tip=0x0108;
    public int state_id;
    /**
     * Filled only for state_set_loading_tip events.
     */
    public String loading_tip;
    /**
     * Filled only for state_download_progress events; left at zero otherwise.
     */
    public long bytesCurrent;
    public long bytesTotal;

    public Object  cbId;
    public int id;

    public S3DownloadStateEvent(int state_id, Object cbId) {
        this.cbId = cbId;
        this.state_id = state_id;
    }
}
