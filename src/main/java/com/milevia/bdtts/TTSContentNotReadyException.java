package com.milevia.bdtts;

/**内容不具备朗读条件
 *
 */
public class TTSContentNotReadyException extends Exception {
}
