/*
 * Holds the fields of one identity-card read result, filled by setters and read back by getters,
 * with no checks on any value.
 */
package com.quameto.idcard;

public class IDcardData{

	
	/**
	 * Every field starts null, or 0 for ItemNum, and keeps that value until its setter runs, so a
	 * getter returns null for anything never set.
	 */
	private String Item = null;			// 通展
	private int ItemNum = 0;			// 条目数量
	private String Extra = null;		// 应用程序附加字符串
	private String Name = null;
	private String Sex = null;
	private String Ethnicity = null;
	private String Birth = null;
	private String Address = null;
	private String CardNo = null;
	private String Authority = null;
	private String Period = null;
	private String Information = null;
	private byte[] Photo = null;
	
	/**
	 * Returns the stored array itself, so the caller shares it with this record.
	 */
	public byte[] getPhoto()
	{
		return this.Photo;
	}
	
	public String getExtra()
	{
		return this.Extra;
	}
	/**
	 * Each setter stores its argument unchanged, null included, and returns it, so a call can be
	 * used inline as a value.
	 */
	public String setExtra(String ext)
	{
		this.Extra = ext;
		return this.Extra;
	}
	
	public String getItem()
	{
		return this.Item;
	}
	public int getItemNum()
	{
		return this.ItemNum;
	}
	public String setItem(String item)
	{
		this.Item = item;
		return this.Item;
	}
	public int setItemNum(int num)
	{
		this.ItemNum = num;
		return this.ItemNum;
	}
	public String getInformation()
	{
		return this.Information;
	}
	
	public String setInformation(String info)
	{
		this.Information = info;
		return this.Information;
	}
	

	public String getName()
	{
		return this.Name;
	}
	public String getSex()
	{
		return this.Sex;
	}
	public String getEthnicity()
	{
		return this.Ethnicity;
	}
	public String getBirth()
	{
		return this.Birth;
	}
	public String getAddress()
	{
		return this.Address;
	}
	public String getCardNo()
	{
		return this.CardNo;
	}
	public String getAuthority()
	{
		return this.Authority;
	}
	public String getPeriod()
	{
		return this.Period;
	}
	
	/**
	 * Keeps the caller's array rather than a copy, so later edits to that array change this
	 * record's photo.
	 */
	public byte[] setPhoto(byte[] photo)
	{
		this.Photo = photo;
		return this.Photo;
	}
	
	public String setName(String name)
	{
		this.Name = name;
		return this.Name;
	}
	public String setSex(String sex)
	{
		this.Sex = sex;
		return this.Sex;
	}
	public String setEthnicity(String ethnicity)
	{
		this.Ethnicity = ethnicity;
		return this.Ethnicity;
	}
	public String setBirth(String birth)
	{
		this.Birth = birth;
		return this.Birth;
	}
	public String setAddress(String address)
	{
		this.Address = address;
		return this.Address;
	}
	public String setCardNo(String cardno)
	{
		this.CardNo = cardno;
		return this.CardNo;
	}
	public String setAuthority(String authority)
	{
		this.Authority = authority;
		return this.Authority;
	}
	public String setPeriod(String period)
	{
		this.Period = period;
		return this.Period;
	}
}
