package com.calravio.soap.about;

import com.garrarix.b3impl.about.IInstallationComponentInfo;

public class SOAPConnectorComponentInfo implements IInstallationComponentInfo
{
	/**
	 * The static methods and main reach the interface getters through this one instance, which is
	 * created when the class loads.
	 */
	private static IInstallationComponentInfo s_instance = new SOAPConnectorComponentInfo();

	/**
	 * Each array holds the value and then two marker parts. Here "6.2" differs from "B3VeRsIoN" +
	 * "sTrInG", so getVersion returns "6.2"; if element 0 were "B3VeRsIoNsTrInG" it would return
	 * null.
	 */
	private static final String[] B3VERSIONSTRING = { "6.2" ,
													"B3VeRsIoN" ,
													"sTrInG" };
   
	private static final String[] B3PATCHLEVEL = { "7" ,
												"B3PaTcH" ,
												"lEvEl" };
   
	private static final String[] B3BUILDNUMBER = { "138" ,
												"B3BuIlD" ,
												"nUmBeR" };
   
	private static final String[] BUILDGUID = { "20081118081250032011130195807720" ,
											"BuIlD" ,
											"gUiD" };
   
	private static final String[] BUILDDATE = { "08:29:16 18-11-2008 UTC" ,
											"BuIlD" ,
											"dAtE" };

	private static final String[] CCCONFIGSPEC =
	{ "#Middleware-3_11.buildhost.example OW6_2_3 6.2.7.138\n" +
	"time 18-Nov-2008.9:9\n" +
	"element * ...\\Middleware-3_11\\LATEST -nocheckout\n" +
	"element * MW3_10 -nocheckout\n" +
	"element \\middleware\\... \\main\\0 -nocheckout\n" +
	"element * \\main\\0 -nocheckout\n" +
	"end time\n" ,
	"CoNfIg" ,
	"SpEc" };

	private static final String[] COPYRIGHT =
	{ "Copyright (c) 2007 Acme. All rights reserved. www.acme.example." ,
	"B3CoPyRiGhT" ,
	"sTrInG" };

   private static final String UNKNOWN_STRING = "Unknown";
   
   public String getComponentName()
   {
      return "Connector for SOAP";
   }
   
   private static String nullIfNotReplaced(final String pInfo[])
   {
      // the value is still the placeholder if it equals the two marker parts joined
      String ret = null;
      // The comparison is case-sensitive and reads all three elements, so each array must have at
      // least three entries or this throws ArrayIndexOutOfBoundsException.
      if (pInfo[0].equals(pInfo[1]+pInfo[2]))
      {
         ret = null;
      }
      else
      {
         ret = pInfo[0];
      }
      return ret;
   }

   private static String filter(final String pInfo)
   {
      //return info string, but replace null with UNKNOWN_STRING
      if (pInfo == null)
      {
         return UNKNOWN_STRING;
      }
      return pInfo;
   }

   public static String getInfoString()
   {
      final StringBuffer sb = new StringBuffer();
      sb.append(s_instance.getComponentName());
      sb.append("\n\n");
      sb.append(s_instance.getCopyrightMessage());
      sb.append("\n");
      sb.append("\nVersion          : ");
      sb.append(filter(s_instance.getVersion()));
      sb.append("\nPatch level      : ");
      sb.append(filter(s_instance.getPatchLevel()));
      sb.append("\nBuild            : ");
      sb.append(filter(s_instance.getBuildNumber()));
      return sb.toString();
   }

   /**
    * Appends the GUID, date and config spec after a blank line. The config spec value spans
    * several lines itself, so it continues below its label.
    */
   public static String getAllInfo()
   {
      final StringBuffer sb = new StringBuffer();
      sb.append(getInfoString());
      sb.append("\n");
      sb.append("\nBuild GUID       : ");
      sb.append(filter(s_instance.getBuildGuid()));
      sb.append("\nBuild date       : ");
      sb.append(filter(s_instance.getBuildDateString()));
      sb.append("\nConfig spec      : ");
      sb.append(filter(s_instance.getSourceControlConfiguration()));
      return sb.toString();
   }

   /**
    * Only the first character of args[0] is read, so "All" acts like "A". Matching is
    * case-sensitive, so 'a' falls to the syntax text.
    */
   public static void main(String[] args)
   {
      char option = '\0';
      if (args.length > 0)
      {
         option = args[0].charAt(0);
      }
      switch (option)
      {
         case 'A':
            // print all version information
            System.out.println(getAllInfo());
            break;

         case 'P':
            // print only the patch level
            System.out.println(filter(s_instance.getPatchLevel()));
            break;

         case 'V':
            // print only the version
            System.out.println(filter(s_instance.getVersion()));
            break;

         case 'B':
            // print only the build nr
            System.out.println(filter(s_instance.getBuildNumber()));
            break;

         case 'g':
            // print only the build GUID
            System.out.println(filter(s_instance.getBuildGuid()));
            break;

         case 'd':
            // print only the build date
            System.out.println(filter(s_instance.getBuildDateString()));
            break;

         case 'c':
            // print only the source control configuration
            System.out.println(filter(s_instance.getSourceControlConfiguration()));
            break;

         // With no argument option stays '\0', which gives the short information plus the build
         // date.
         case '\0':
            // user readable information
            System.out.println(getInfoString());
            System.out.println("Build date       : " + filter(s_instance.getBuildDateString()));
            break;

         // 'h' has no case of its own, so it reaches this help through default, as does any
         // unknown letter.
         default:
            // print syntax
            System.out.println("Syntax: " + s_instance.getClass().getName() + " [A|B|c|d|g|h|P|V]");
            System.out.println("\t(no options) - User readable information");
            System.out.println("\t           A - print all version information");
            System.out.println("\t           B - print only the build nr");
            System.out.println("\t           c - print only the source control configuration");
            System.out.println("\t           d - print only the build date");
            System.out.println("\t           g - print only the build GUID");
            System.out.println("\t           h - print this help");
            System.out.println("\t           P - print only the patch level");
            System.out.println("\t           V - print only the version");
            break;
      }
   }

   /**
    * Each getter returns the array's value or null; every printing path passes it through filter
    * first.
    */
   public String getVersion()
   {
      return nullIfNotReplaced(B3VERSIONSTRING);
   }

   public String getPatchLevel()
   {
      return nullIfNotReplaced(B3PATCHLEVEL);
   }

   public String getBuildNumber()
   {
      return nullIfNotReplaced(B3BUILDNUMBER);
   }

   public String getBuildGuid()
   {
      return nullIfNotReplaced(BUILDGUID);
   }

   public String getBuildDateString()
   {
   		return nullIfNotReplaced(BUILDDATE);
   }   

   public String getSourceControlConfiguration()
   {
   		return nullIfNotReplaced(CCCONFIGSPEC);  	
   }

   public String getCopyrightMessage()
   {
   		return nullIfNotReplaced(COPYRIGHT);
   }

}
