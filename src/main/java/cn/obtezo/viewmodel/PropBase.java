/*
 * Mutable holder for one view's value, with separate boolean, string, int and object slots; each
 * setData overload fills the slot matching its argument type.
 */
package cn.obtezo.viewmodel;

public class PropBase {
	/**
	 * Each slot keeps its default until its own setter runs, and setting one slot leaves the
	 * others unchanged.
	 */
	public boolean bValue = false;
	public String text = "";
	public int iValue = 0;
	public Object comObj = null;
	public void setData(boolean bValue)
	{
		this.bValue = bValue;
	}
	public void setData(String text)
	{
		this.text = text;
	}
	public void setData(int iValue)
	{
		this.iValue = iValue;
	}
	public boolean getBoolData()
	{
		return bValue;
	}
	public String getStrData()
	{
		return this.text;
	}
	public int getIntData()
	{
		return this.iValue;
	}
	public void setData(Object obj)
	{
		this.comObj = obj;
	}
	public Object getComData()
	{
		return this.comObj;
	}
}
