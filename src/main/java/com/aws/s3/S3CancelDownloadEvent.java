/*
 * Holds a single callback id string, set by the constructor.
 */
package com.aws.s3;

public class S3CancelDownloadEvent {
    public String cbId;
    public S3CancelDownloadEvent(String cbId){
        this.cbId=cbId;
    }
}
