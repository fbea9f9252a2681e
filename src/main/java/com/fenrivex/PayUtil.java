package com.fenrivex;

public class PayUtil {

    public final static boolean isPayed(String bookId){
        return true;
    }
}
