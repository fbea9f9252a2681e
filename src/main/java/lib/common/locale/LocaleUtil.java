/*
 * Maps the application's configured locale to one of four text variants, and reports whether that
 * locale differs from simplified Chinese.
 */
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
		// For Chinese, Hong Kong wins first, then traditional by script or Taiwan, then simplified
		// by script or mainland. Any other Chinese locale, a non-Chinese locale or a failed lookup
		// falls back to Encoding_EN.
		if(lo != null && "zh".equals(lo.getLanguage())) {
			if("HK".equals(lo.getCountry())){
				le = LocalEncoding.Encoding_ZH_HK;
			}else if("Hant".equals(lo.getScript()) || "TW".equals(lo.getCountry())){
				le = LocalEncoding.Encoding_ZH_TW;
			}else if("Hans".equals(lo.getScript()) || "CN".equals(lo.getCountry())){
				le = LocalEncoding.Encoding_ZH;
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
			// Locale.equals compares every field, so plain zh with no country also counts as not
			// simplified. A failed lookup returns true as well.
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
