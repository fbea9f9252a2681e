/*
 * A checked exception with no state; any thrower must declare or catch it.
 */
package org.obdanor.tts;

public class TTSPageReadToEndException extends Exception{
    //是最后一页了
}
