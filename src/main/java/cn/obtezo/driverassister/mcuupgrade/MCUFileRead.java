/*
 * Reads an Intel HEX firmware file from external storage and sums its bytes into hexCRC. It
 * decodes the data records into binData behind a 4-byte flash start address, sums that into
 * binCRC, and scans it for markers that fill magicString, version and customString. readHexFile
 * drives the chain decodeHexToBin, dealHexLine, findMagicString, and the flashAddr fields carry
 * address state from one record to the next. The validity and frame-count helpers read the results
 * of that call.
 */
package cn.obtezo.driverassister.mcuupgrade;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

public class MCUFileRead {
	
	public byte[] binData =null;  //plase keep it is null if not init
	public byte[] hexData =null;
	public int    binCRC;
	public int    hexCRC;
	/**
	 * Stays all zero when its marker is absent, which makes isValidFile false.
	 */
	public byte[] version = new byte[8];
	public byte[] magicString = new byte[8];
	public byte[] customString ;
	long flashStartAddr ;
	boolean flashStartAddrHaveRead;
	/**
	 * Upper address half set by type 04/05 records and kept for the data records after them.
	 */
	int flashAddrH16;
	int flashAddrL16; 
	
    public boolean isValidFile()
    {
    	// The byte compares are signed, so a first byte of 0x80 or more also counts as unset.
    	return (  binData != null && hexData != null && version[0] > 0 && magicString[0] > 0) ;
    }
    
	public boolean isComparedCustomString(byte[] customStringMCU)
	{
		// Arrays.equals returns true when both are null, so a file without #CUSTOM# matches an MCU
		// that reports null.
		return (Arrays.equals(customString, customStringMCU));
	}
	public int frameCountBinData(int SIZE)
    {
    	// Ceiling division: 1000 bytes with SIZE 256 gives (1000+255)/256 = 4 frames, and null or
    	// empty data gives 0.
    	return binData != null && binData.length != 0 ? ((binData.length  + (SIZE -1)) / SIZE) :0;
    } 
	public int frameCountHexData(int SIZE)
    {
    	return hexData != null && hexData.length != 0 ? ((hexData.length  + (SIZE -1)) / SIZE) :0;
    } 
	
	/**
	 * hexLineData holds one decoded record without its ':': byte 0 is the length, bytes 1-2 the
	 * address, byte 3 the type, then the data. The returned offset advances only for type 00
	 * records.
	 */
	private int dealHexLine(byte[] hexLineData,byte[] binData,final int binOffset)
	{
		
		int offsetOfBin = binOffset;
		
		int len = MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[0]);
		int recordType = MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[3]);
		switch (recordType)
		{
		case 0x00:
			{
				flashAddrL16 = (MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[1])<<8) + (MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[2]));
				if (!flashStartAddrHaveRead)
				{
					flashStartAddrHaveRead = true;
					// Only the first data record sets the start, e.g. H16 0x0800 and L16 0x0000
					// give 0x08000000.
					flashStartAddr = (flashAddrH16<<16) + (flashAddrL16); 
				}
				// Data is packed back to back whatever its address, and the trailing checksum byte
				// is not copied.
				System.arraycopy(hexLineData, 4 ,binData , offsetOfBin , len);
				offsetOfBin += len;
			} break;
		case 0x04:
			{
				flashAddrH16 = (MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[4])<<8) + (MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[5]));
			}break;
		case 0x05:
			{
				flashAddrH16 = (MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[4])<<8) + (MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[5]));
				flashAddrL16 = (MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[6])<<8) + (MCUUpgradeCommonFunction.getUnsignedByte(hexLineData[7]));
			}	
		}
		return offsetOfBin;
	}
	
	
	/**
	 * Scanning starts at 4 to skip the address prefix, and a later match of a marker overwrites an
	 * earlier one.
	 */
	private void findMagicString(byte[] binFile)
	{
		String strMagicModule = "#SW_MODULE#";
		byte[] sMagicModule = strMagicModule.getBytes();
		String strMagicDate = "#SW_DATE#";
		byte[] sMagicDate = strMagicDate.getBytes();
		String strCustom = "#CUSTOM#";
		byte[] sCustom = strCustom.getBytes();
		for (int i = 4 ; i < binFile.length ; ++i)
		{
			int j ;
			for ( j = 0; j < sMagicModule.length && i + j < binFile.length; ++j)
			{
				if (sMagicModule[j] != binFile[i + j])
					break;
			}
			if (j == sMagicModule.length)
			{
				System.arraycopy(binFile, i+j , magicString, 0,  magicString.length);
			}
			for ( j = 0; j < sMagicDate.length && i + j < binFile.length; ++j)
			{
				if (sMagicDate[j] != binFile[i + j])
					break;
			}
			if (j == sMagicDate.length)
			{
				System.arraycopy(binFile, i + j, version, 0,version.length);
			}
			for ( j = 0; j < sCustom.length && i + j < binFile.length; ++j)
			{
				if (sCustom[j] != binFile[i + j])
					break;
			}
			if (j == sCustom.length)
				{	
					// custom string runs up to the next '@', or to the image's end
					int copyStart =i + j;
					int copyFinish = copyStart;
					while (copyFinish < binFile.length && binFile[copyFinish] != (byte) 0x40)
					{
						copyFinish++;
						// The loop stops once the distance passes 256, so customString holds at
						// most 257 bytes.
						if ( (copyFinish - copyStart) > (256))
							break;
					}
					// An empty text before '@' leaves customString as it was.
					if (copyFinish> copyStart)
					{
						customString=new byte[copyFinish - copyStart];
						System.arraycopy(binFile, copyStart, customString,0,  (copyFinish - copyStart));
					}
				}

		}
		
	}
	
	private void decodeHexToBin(byte[] hexData)
	{
		byte[] hexLineData = new byte[64];
		int hexLineOffset ;
		// Hex text uses two characters per data byte, so its length bounds the decoded size.
		byte[] binDataTemp = new byte[hexData.length];
		hexLineOffset = 0;
		int binOffset = 0;
		// Reset so the first data record of this file sets the start address.
		flashStartAddrHaveRead  = false;
		flashStartAddr = 0;
		
		byte charHigh = 0;
		for (byte byteChar :hexData)
		{
			int uByteChar = MCUUpgradeCommonFunction.getUnsignedByte(byteChar);
			// ':', CR and LF end a record, which is processed only then, so text after the last
			// separator is not decoded.
			if ( uByteChar == 0x3A || uByteChar == 0x0D || uByteChar == 0x0A)
			{
				if (hexLineOffset  > 0)
				{
					binOffset = dealHexLine(hexLineData, binDataTemp,binOffset);
				}
				hexLineOffset = 0;
			}
			else 
			{
				if (hexLineOffset % 2 == 0)
				{
					charHigh = byteChar;
				}
				else 
				{
					// An even offset keeps the high digit and an odd one writes the byte at
					// offset/2, so "1F" becomes 0x1F.
					hexLineData[hexLineOffset / 2] = (byte) ((Character.digit(charHigh, 16)<<4) +( Character.digit(byteChar, 16) ))   ;
				}
				hexLineOffset += 1;
			}
			
		}
		// first 4 bytes hold the flash start address, little endian
		binData = new byte[4 + binOffset];
		binData[0] = (byte) (flashStartAddr& 0x000000FF);
		binData[1] = (byte) ((flashStartAddr>> 8) & 0x000000FF);
		binData[2] = (byte) ((flashStartAddr >> 16) & 0x000000FF);
		binData[3] = (byte) ((flashStartAddr >> 24) & 0x000000FF);
		System.arraycopy(binDataTemp, 0, binData, 4, binOffset);
		binCRC = 0;
		// Plain sum of unsigned bytes including the address prefix, e.g. 0x01 and 0xFF give 256.
		for (int i = 0; i<binData.length;++i) binCRC += MCUUpgradeCommonFunction.getUnsignedByte(binData[i]);
		findMagicString(binData);
		
	}	

	 public void readHexFile(String fileName){  
	        try
	        {  
	            File file = new File(Environment.getExternalStorageDirectory(), fileName);
	            FileInputStream fin = new FileInputStream(file);  
	            int length = fin.available();  
	            if (length > 0)
	            {
	            	hexData = new byte[length];  
	                fin.read(hexData);  
	            }
	            fin.close(); 
	            hexCRC = 0;
	            for (int i = 0; i<length;++i) hexCRC += MCUUpgradeCommonFunction.getUnsignedByte(hexData[i]);
	            decodeHexToBin(hexData);
	        }  
	        catch(Exception e){  
	            e.printStackTrace();  
	        }  
	          
	    }  
}
