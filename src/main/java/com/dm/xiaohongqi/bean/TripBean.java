/*
 * Holds one spending record of six string fields with plain setters and getters; nothing is parsed
 * or validated.
 */
package com.dm.xiaohongqi.bean;

public class TripBean
{
	 private String id;//花费id
	 private String user_id;//用户id
	 private String equip;//花费设备
	 private String consum;//花费类型
	 /**
	  * Amount and time are strings, so totalling price or sorting by create_time relies on the
	  * caller parsing them; string order matches time order only for fixed-width formats.
	  */
	 private String price;//金额
	 private String create_time;//时间
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public void setUser_id(String user_id)
	{
		this.user_id = user_id;
	}
	
	public void setEquip(String equip)
	{
		this.equip = equip;
	}
	
	public void setConsum(String consum)
	{
		this.consum = consum;
	}
	
	public void setPrice(String price)
	{
		this.price = price;
	}
	
	public void setCreate_time(String create_time)
	{
		this.create_time = create_time;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getUser_id()
	{
		return user_id;
	}
	
	public String getEquip()
	{
		return equip;
	}
	
	public String getConsum()
	{
		return consum;
	}
	
	public String getPrice()
	{
		return price;
	}
	
	public String getCreate_time()
	{
		return create_time;
	}
	
}
