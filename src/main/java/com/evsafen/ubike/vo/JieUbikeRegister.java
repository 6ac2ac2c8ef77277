/*
 * Holds four string fields that all start out empty.
 */
package com.evsafen.ubike.vo;

public class JieUbikeRegister {
    public String title = "";
    public String desc = "";
    public String value = "";
    public String url = "";
}
