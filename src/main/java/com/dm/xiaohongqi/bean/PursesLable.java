/*
 * Holds one entry of an id, the full and send values as strings, and a selection flag that starts
 * false.
 */
package com.dm.xiaohongqi.bean;

public class PursesLable
{

    private String  id;
    /**
     * full and send are text, so any comparison or sum needs the caller to parse them first.
     */
    private String  full;
    private String  send;
    private boolean is_selected;

    public boolean is_selected()
    {
	return is_selected;
    }

    public void setIs_selected(boolean is_selected)
    {
	this.is_selected = is_selected;
    }

    public void setId(String id)
    {
	this.id = id;
    }

    public void setFull(String full)
    {
	this.full = full;
    }

    public void setSend(String send)
    {
	this.send = send;
    }

    public String getId()
    {
	return id;
    }

    public String getFull()
    {
	return full;
    }

    public String getSend()
    {
	return send;
    }
}
