/*
 * Static helpers that widen signed bytes, shorts and ints to their unsigned values and turn an
 * ASCII digit version into an int.
 */
package cn.obtezo.driverassister.mcuupgrade;

public class MCUUpgradeCommonFunction {

	public static int getUnsignedByte (byte data){     //将data字节型数据转换为0~255 (0xFF) 的整数  
		  return data&0xFF;   
	}
	public static int getUnsignedShort (short data){ 
	  return data&0xFFFF;  
	}  
	public static long getUnsignedInt(int data){     //将int数据转换为0~4294967295 (0xFFFFFFFF即DWORD)。  
	  return data&0xFFFFFFFFl;   
	}
	/**
	 * Reads up to 8 bytes as decimal digits and stops at a zero byte, so "123" gives 123; other
	 * characters are not checked.
	 */
	public static int transVersionToInt(byte[] version)
	{
		if (version == null || version.length == 0)
			return 0;
		int  versionValue = 0;
		for (int i = 0; i < 8 ; ++i)
		{
			if (version[i] == 0)
				break;
			versionValue = versionValue * 10 + (version[i] - '0');
		}
		return versionValue;  
	}

}
