/*
 * Writes an XML string to a randomly named .xml file in a temporary directory and exposes that
 * path; &lt; and &gt; entities become literal angle brackets first. getFileName gives null after
 * the no-argument constructor or a failed write, and DeleteFile removes any file by path.
 */
package com.branerix.studio.reporting;

import java.io.File;
import java.io.FileWriter;
import java.util.Random;

public class StoreXMLInFile {

	private String fileName = null;
	public StoreXMLInFile() {
		
	}
	
	public StoreXMLInFile(String xmlStr) {
		
		int rand = 0;
		String birtTemp = null;
		// The value lies in 0 to 999999999 and becomes the file name, so 42 yields "<dir>/42.xml".
		rand = new Random().nextInt(1000000000);
		// BIRT_TEMP, when set, takes precedence over java.io.tmpdir.
		birtTemp = System.getenv("BIRT_TEMP");
		if (birtTemp == null)
		{
			birtTemp=System.getProperty("java.io.tmpdir");
		}
		// Backslashes become forward slashes so the "/" join below stays uniform: "C:\Temp" gives
		// "C:/Temp/42.xml".
		birtTemp = birtTemp.replace("\\", "/");
		fileName = birtTemp + "/" + Integer.toString(rand) + ".xml";
		try (FileWriter outFileFW = new FileWriter(fileName)) {
			// Unescape the angle-bracket entities before writing
			String modifiedXmlStr = xmlStr.replace("&lt;", "<");
			modifiedXmlStr = modifiedXmlStr.replace("&gt;", ">");
			
			outFileFW.write(modifiedXmlStr);
			outFileFW.flush();
			
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
			// no file, or a partial one: callers get no name
			new File(fileName).delete();
			fileName = null;
		}
	}
	
	public void DeleteFile(String strFileName)
	{
		try {
			// A missing file makes delete return false rather than throw, so nothing is printed
			// then.
			new File(strFileName).delete();
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}		
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	/**
	 * Writes a sample list and prints the resulting path.
	 */
	public static void main(String args[])
	{
		String xmlStr = "<UOMList><UOM><code>pcs</code><description>peices</description></UOM></UOMList>";
		StoreXMLInFile storeXMLInFile = new StoreXMLInFile(xmlStr);
		System.out.println("FileName         ="+storeXMLInFile.getFileName());
		
	}

}
