/*
 * Contract for stored objects that expose a readable and writable hash key.
 */
package com.aws.ddb;

public interface DDBObj{
    Object hashKey();
    void setHashKey(Object hashKey);
}
