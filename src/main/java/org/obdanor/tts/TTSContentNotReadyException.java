/*
 * A checked exception with no state, so any caller must declare or catch it.
 */
package org.obdanor.tts;

public class TTSContentNotReadyException extends Exception{
}
