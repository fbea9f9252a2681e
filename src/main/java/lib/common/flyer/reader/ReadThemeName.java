package lib.common.flyer.reader;

/**
 * Lists reading themes, each tied to one fixed string value, and converts those strings back into
 * themes.
 */
public enum ReadThemeName {
	
	NONE("None"),
	CLASSIC("Classic"),
	PARCHMENT("Parchment"),
	CLASSICAL("Classical"),
	SERENE("Serene"),
	XUAN("XuanZhi"),
	GIRL("Girl"),
	WOOD("Wood"),
	EYESHIELD("Eyeshield"),	
	NIGHT("Night"),
	USER3rd("USER3rd");
	
	private String mValue = null;
	
	private ReadThemeName(String value){
		mValue = value;
	}
	
	public String value(){
		return mValue;
	}
	
	/**
	 * Compares cur against each stored value in turn, case-sensitively. Null or unmatched input
	 * yields NONE; for example, "Night" gives NIGHT but "night" gives NONE.
	 */
	public static ReadThemeName toStyle(String cur){
		
		ReadThemeName theme = NONE;
		if(CLASSIC.mValue.equals(cur)){
			theme = CLASSIC;
		}else if(PARCHMENT.mValue.equals(cur)){
			theme = PARCHMENT;
		}else if(CLASSICAL.mValue.equals(cur)){
			theme = CLASSICAL;
		}else if(SERENE.mValue.equals(cur)){
			theme = SERENE;
		}else if(XUAN.mValue.equals(cur)){
			theme = XUAN;
		}else if(GIRL.mValue.equals(cur)){
			theme = GIRL;
		}else if(WOOD.mValue.equals(cur)){
			theme = WOOD;
		}else if(EYESHIELD.mValue.equals(cur)){
			theme = EYESHIELD;
		}else if(NIGHT.mValue.equals(cur)){
			theme = NIGHT;
		}else if(USER3rd.mValue.equals(cur)){
			theme = USER3rd;
		}
		
		return theme;
	}
	
	/**
	 * Compares stored values, so the result is true only for NIGHT. A null argument throws
	 * NullPointerException at cur.value().
	 */
	public static boolean isNight(ReadThemeName cur){
		return NIGHT.mValue.equals(cur.value());
	}
	
	/**
	 * Returns true only for the exact string "Night"; null or any other string returns false.
	 */
	public static boolean isNight(String theme){
		return ReadThemeName.NIGHT.mValue.equals(theme);
	}
	
}
