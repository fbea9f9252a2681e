package lib.common.locale;

import com.fenrivex.reader.XApp;

import java.util.Locale;

public class LocaleUtil {

	public static LocalEncoding locale(){
		Locale lo = null;
		try{
			lo = XApp.getInstance().getResources().getConfiguration().locale;
		} catch(Exception e) {
			e.printStackTrace();
		}

		LocalEncoding le ;
		if(lo != null) {
			if(lo.equals(Locale.SIMPLIFIED_CHINESE)){
				le = LocalEncoding.Encoding_ZH;
			}else if(lo.equals(Locale.TRADITIONAL_CHINESE)){
				le = LocalEncoding.Encoding_ZH_TW;
			}
			else {
				le = LocalEncoding.Encoding_EN;
			}
		} else {
			le = LocalEncoding.Encoding_EN;
		}

		return le;
	}

	public static boolean isTransationChineseLan(){
		try{
			Locale lo = XApp.getInstance().getResources().getConfiguration().locale;
			return !lo.equals(Locale.SIMPLIFIED_CHINESE);
		} catch(Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	public enum LocalEncoding {
		Encoding_ZH,Encoding_ZH_TW,Encoding_ZH_HK,Encoding_EN
	}

}
