/*
 * Four book view styles, each holding a fixed string id in its public id field.
 */
package com.fenrivex.ui;

public enum BookStyleMode {

    BookStyleMode_BookView1("BookView1"),
    BookStyleMode_BookView2("BookView2"),
    BookStyleMode_BookView3("BookView3"),
    BookStyleMode_BookView4("BookView4"),


    ;
    public final String id;

    BookStyleMode(String id) {
        this.id = id;
    }
}
