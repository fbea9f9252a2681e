/*
 * Holds a settings group name and fixed timer durations in milliseconds for sleep and speech
 * choices.
 */
package lib.common.flyer.reader;

public class ReadSettingUtil {

    public static final String SETTING_GROUP = "FTReadSettings";
    
    /**
     * Uses Integer.MAX_VALUE rather than a number of minutes. The others are minutes times 60000,
     * for example 3*60*1000 = 180000.
     */
    public final static int SLEEP_TIME_NONE = Integer.MAX_VALUE;
    
    public final static int SLEEP_TIME_1 = 60*1000;
    
    public final static int SLEEP_TIME_3 = 3*60*1000;
    
    public final static int SLEEP_TIME_5 = 5*60*1000;
    
    public final static int SLEEP_TIME_10 = 10*60*1000;
    
    public final static int SPEAK_TIME_0 = 0;
    
    public final static int SPEAK_TIME_1 = 15*60*1000;
    
    public final static int SPEAK_TIME_2 = 30*60*1000;
    
    public final static int SPEAK_TIME_3 = 60*60*1000;

}
