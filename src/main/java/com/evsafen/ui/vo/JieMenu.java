package com.evsafen.ui.vo;

/**
 * An entry of the main menu (JieUIMainListContent.addMenu).
 */
public class JieMenu
{

    public String type = "";
    public String title = "";
    public String desc = "";
    /**
     * This is the only field that starts null; the strings start empty.
     */
    public Object target = null;
    public String value = "";
    public int drawableResource = 0;
    public int color = 0;

}
