/*
 * Names the reader's colour themes, each carrying a string key; toStyle turns a stored key back
 * into a constant and isNight tests for the night theme.
 */
package com.milevia.xw.ui.view.readmenu;

public enum ReadThemeName {
    /** none */
    NONE("None"),
    CLASSIC("Classic"),
    /** 羊皮纸 */
    PARCHMENT("Parchment"),
    /** 古典 */
    CLASSICAL("Classical"),
    /** 宁日 */
    SERENE("Serene"),
    /** 宣纸 */
    XUAN("XuanZhi"),
    /** 女 */
    GIRL("Girl"),
    /** 木 */
    WOOD("Wood"),
    /** 护眼 */
    EYESHIELD("Eyeshield"),
    /** 夜晚 */
    NIGHT("Night"),
    USER3rd("USER3rd");

    private String mValue = null;
    private ReadThemeName(String value){
        mValue = value;
    }

    /**
     * Matches exact, case-sensitive keys; null, "None", "USER3rd" and any unknown string all give
     * NONE.
     */
    public static ReadThemeName toStyle( String value ){
        ReadThemeName style = NONE;
        if( CLASSIC.value().equals(value)){
            style = CLASSIC;
        } else if( PARCHMENT.value().equals( value)){
            style = PARCHMENT;
        } else if( CLASSICAL.value().equals( value) ){
            style = CLASSICAL;
        } else if( SERENE.value().equals( value)){
            style = SERENE;
        } else if( XUAN.value().equals( value)){
            style = XUAN;
        } else if( GIRL.value().equals(value) ){
            style = GIRL;
        } else if( WOOD.value().equals( value)){
            style = WOOD;
        } else if(EYESHIELD.value().equals(value)){
            style = EYESHIELD;
        } else if(NIGHT.value().equals(value)){
            style = NIGHT;
        }
        return style;
    }

    public String value(){
        return mValue;
    }

    public static boolean isNight(String name ){
        // A null name gives false.
        return NIGHT.value().equals( name );
    }

    public static boolean isNight(ReadThemeName name ){
        // The name must not be null, or reading its value throws.
        return NIGHT.value().equals( name.value() );
    }
}
