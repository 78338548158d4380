/*
 * Pairs a label's id and name with a selection flag, so a list of labels can track which ones are
 * marked selected.
 */
package com.dm.xiaohongqi.bean;

public class ProblemLable
{

    private String    id;
    private String    label_name;
    private boolean   is_selected;

    public void setId(String id)
    {
	this.id = id;
    }

    public void setLabel_name(String label_name)
    {
	this.label_name = label_name;
    }

    public String getId()
    {
	return id;
    }

    public String getLabel_name()
    {
	return label_name;
    }

    /**
     * Getter keeps the field's name instead of isSelected, and returns false until set.
     */
    public boolean is_selected()
    {
	return is_selected;
    }

    public void setIs_selected(boolean is_selected)
    {
	this.is_selected = is_selected;
    }

}
