/*
 * Checked exception thrown by CacheBookManager when the server has no data for a requested book.
 */
package com.velsania;

public class BookData404ErrorException extends Exception {
}
