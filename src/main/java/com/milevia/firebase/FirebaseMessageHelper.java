/*
 * Parses the msg_type entry of a push data map as an integer.
 */
package com.milevia.firebase;

import androidx.annotation.NonNull;

import java.util.Map;

public class FirebaseMessageHelper {

    public static void handleDataMessage(@NonNull Map<String, String> data) {
        // A missing or non-numeric msg_type throws NumberFormatException.
        Integer.valueOf(data.get("msg_type")).intValue();
    }
}
