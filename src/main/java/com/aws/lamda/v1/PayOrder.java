/*
 * Declares an empty class with no fields or methods.
 */
package com.aws.lamda.v1;

public class PayOrder {
}
