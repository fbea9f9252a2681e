/*
 * Integer sync-type codes 0, 1 and 2, kept as constants.
 */
package com.velsania;

public class SyncType {
	public static final int sync_type_no_update = 0;
	public static final int sync_type__from_aws = 1;
	public static final int sync_type__from3rd = 2;
	
}
