/*
 * Empty checked exception type, carrying no message, cause or extra state.
 */
package com.velsania;

public class ChapterContentNotFoundException extends Exception {
}
