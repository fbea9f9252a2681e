/*
 * ListMsg fixed to ListBook rows, adding no members of its own.
 */
package com.app.base.vo;

public class ListBookMsg extends ListMsg<ListBook> {

}
