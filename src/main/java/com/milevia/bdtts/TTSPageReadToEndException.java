package com.milevia.bdtts;

/**本页内容已经朗读完
 *
 */
public class TTSPageReadToEndException extends Exception {
}
