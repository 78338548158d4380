/*
 * Carries one coupon record as plain string fields with matching setters and getters, doing no
 * parsing or checking.
 */
package com.dm.xiaohongqi.bean;

public class CouponBean
{
	 private String id;//优惠券id
	 private String user_id;//用户id
	 /**
	  * The count and the discount are kept as text, so a caller doing arithmetic must parse them
	  * first, e.g. Integer.parseInt on num.
	  */
	 private String num;//已使用次数
	 private String end_time;//结束时间
	 private String price;//折扣
	
	
	public void setId(String id)
	{
		this.id = id;
	}
	public void setUser_id(String user_id)
	{
		this.user_id = user_id;
	}
	public void setNum(String num)
	{
		this.num = num;
	}
	public void setEnd_time(String end_time)
	{
		this.end_time = end_time;
	}
	public void setPrice(String price)
	{
		this.price = price;
	}
	
	public String getId()
	{
		return id;
	}
	public String getUser_id()
	{
		return user_id;
	}
	public String getNum()
	{
		return num;
	}
	public String getEnd_time()
	{
		return end_time;
	}
	public String getPrice()
	{
		return price;
	}
	
}
