/*
 * Declares one conversion from an implementing object to an S3BaseBook.
 */
package com.aws.bb;

public interface IS3BaseBook {
    S3BaseBook toStoreBook();
}
