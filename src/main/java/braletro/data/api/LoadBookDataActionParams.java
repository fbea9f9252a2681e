/*
 * Serializable holder for a table name, a hash id and an order key, all package-private with no
 * accessors.
 */
package braletro.data.api;

import java.io.Serializable;

public class LoadBookDataActionParams implements Serializable {
    String   tabName;
    String   hashId;
    Object orderKey;
}
