package com.evsafen.ui.vo;

/**
 * One search result: title, description, link and the result offset it was found at.
 */
public class JieGoogleArticle
{

    /**
     * Fields start as empty strings and 0, never null.
     */
    public String title = "";
    public String desc = "";
    public String url = "";
    public int start = 0;

}
