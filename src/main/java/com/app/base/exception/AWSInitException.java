/*
 * Checked exception carrying nothing beyond its type; only the default constructor exists.
 */
package com.app.base.exception;

public class AWSInitException extends Exception {
}
