/*
 * Declares no members of its own, so it behaves exactly as CommonToast.
 */
package lib.common.utils;

public class ToastUtil extends CommonToast {
}
