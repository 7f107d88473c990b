/*
 * Reports version and build metadata for the adapter component, both through the interface getters
 * it implements and through a command-line entry point. Each metadata value sits in a
 * three-element array: the first element is the value, and the other two, joined, form the
 * placeholder it starts out as. nullIfNotReplaced turns an unreplaced value into null, and filter
 * turns null into "Unknown" for display. The static helpers getInfoString and getAllInfo build
 * multi-line reports by calling the getters on the shared singleton. main picks one of these
 * reports, or a single field, from the first character of its first argument.
 */
package com.selnedor.ow.BaanERP;

import com.garrarix.b3impl.about.IInstallationComponentInfo;

public 	class BaanDBDriverAdapterComponentInfo implements com.garrarix.b3impl.about.IInstallationComponentInfo
{
	/**
	 * Single shared instance through which the static report methods and main reach the interface
	 * getters.
	 */
	private static IInstallationComponentInfo s_instance = new BaanDBDriverAdapterComponentInfo();
	/**
	 * Element 0 is the reported value, and elements 1 and 2 concatenated are the placeholder that
	 * nullIfNotReplaced compares it against; every array below uses the same layout.
	 */
	private static final String[]	B3VERSIONSTRING	= {"6.2","B3VeRsIoN","sTrInG"};
	private static final String[]	B3PATCHLEVEL	= {"7","B3PaTcH","lEvEl"};
	private static final String[]	B3BUILDNUMBER	= {"138","B3BuIlD","nUmBeR"};
	private static final String[]	BUILDGUID		= {"20081118081250032011130195807720","BuIlD","gUiD"};
	private static final String[]	BUILDDATE		= {"08:22:13 18-11-2008 UTC","BuIlD","dAtE"};
	private static final String[]	CCCONFIGSPEC	= {"#Middleware-3_11.buildhost.example OW6_2_3 6.2.7.138\ntime 18-Nov-2008.9:9\nelement * ...\\Middleware-3_11\\LATEST -nocheckout\nelement * MW3_10 -nocheckout\nelement \\middleware\\... \\main\\0 -nocheckout\nelement * \\main\\0 -nocheckout\nend time\n","CoNfIg","SpEc"};
	private static final String[]	COPYRIGHT		= {"Copyright (c) 2007 Acme Software. All rights reserved. www.acme.example.","B3CoPyRiGhT","sTrInG"};
	private static final String		UNKNOWN_STRING	= "Unknown";

	/** Usage:
	 *	  java com.selnedor.ow.BaanERP.BaanDBDriverAdapterComponentInfo <option>
	 * By default, human readable information is shown.
	 * For detailed help, use option "-h" (without double quotes)
	 */
	public static void main(String[] args)
	{
		// Stays 0 when no argument is given, which selects the human-readable case. Only the first
		// character of the first argument is read, so "-h" gives '-', which falls into the default
		// branch and prints the help, as any unlisted character does.
		char option = 0;
		if ( args.length > 0 )
		{
			option = args [0].charAt(0);
		}
		
		switch ( option )
		{
		case 0:
			System.out.println( getInfoString() );
			// The default report adds only the build date after getInfoString and leaves out the
			// GUID and config spec.
			System.out.println( "Build date       : " + filter( s_instance.getBuildDateString() ) );
			break;
		case 'P':
			System.out.println( filter( s_instance.getPatchLevel() ) );
			break;
		case 'B':
			System.out.println( filter( s_instance.getBuildNumber() ) );
			break;
		case 'g':
			System.out.println( filter( s_instance.getBuildGuid() ) );
			break;
		case 'd':
			System.out.println( filter( s_instance.getBuildDateString() ) );
			break;
		case 'V':
			System.out.println( filter( s_instance.getVersion() ) );
			break;
		case 'c':
			System.out.println( filter( s_instance.getSourceControlConfiguration() ) );
			break;
		case 'A':
			System.out.println( getAllInfo() );
			break;
		default:
			System.out.println( "Syntax: " + s_instance.getClass().getName() + " [A|B|c|d|g|h|P|V]" );
			System.out.println( "\t(no options) - User readable information" );
			System.out.println( "\t           A - print all version information");
			System.out.println( "\t           B - print only the build nr" );
			System.out.println( "\t           c - print only the source control configuration" );
			System.out.println( "\t           d - print only the build date" );
			System.out.println( "\t           g - print only the build GUID" );
			System.out.println( "\t           h - print this help" );
			System.out.println( "\t           P - print only the patch level");
			System.out.println( "\t           V - print only the version");
			
			break;
		}
	}
	
	//returns null when the value still equals its unreplaced build placeholder
	private static String nullIfNotReplaced( String[] source )
	{
		String result = null;
		// The placeholder is the concatenation of elements 1 and 2: for {"X","A","B"} it is "AB",
		// which differs from "X", so "X" is returned, while a value equal to "AB" yields null.
		if ( source[0].equals( source[1]+source[2] ) == false )
		{
			result = source[0];
		}
		return result;
	}
	
	private static String filter( String in )
	{
		if ( in == null )
		{
			// The getters return null for unreplaced values; mapping null here keeps the text
			// "null" out of the printed reports.
			return UNKNOWN_STRING;
		}
		else
		{
			return in;
		}
	}
	
	public static String getInfoString()
	{
		String result = s_instance.getComponentName() + '\n'
					  + '\n'
					  + s_instance.getCopyrightMessage() + '\n'
					  + '\n'
				  	  + "Version          : " + filter( s_instance.getVersion() ) + '\n'
					  + "Patch level      : " + filter( s_instance.getPatchLevel() ) + '\n'
					  + "Build            : " + filter( s_instance.getBuildNumber() );
		return result;
	}
	
	public static String getAllInfo()
	{
		// Extends the getInfoString text with a blank line, then the GUID, build date and config
		// spec, each passed through filter.
		String result = getInfoString()                                                  + '\n'
				      + '\n'
					  + "Build GUID       : " + filter( s_instance.getBuildGuid() )        + '\n'
					  + "Build date       : " + filter( s_instance.getBuildDateString() )  + '\n'
					  + "Config spec      : " + filter( s_instance.getSourceControlConfiguration() );
		return result;
	}
	
	//returns the name of the component
	public String getComponentName()
	{
		return "Adapter for BaanERP DB Driver";
	}
	
	//returns the version
	public String getVersion()
	{
		return nullIfNotReplaced( B3VERSIONSTRING );
	}
	
	//returns the patchlevel of the component
	public String getPatchLevel()
	{
		return nullIfNotReplaced( B3PATCHLEVEL );
	}
	
	//returns the build number
	public String getBuildNumber()
	{
		return nullIfNotReplaced( B3BUILDNUMBER );
	}
	
	
	//returns the guid generated on build. Each version is unique.
	public String getBuildGuid()
	{
		return nullIfNotReplaced( BUILDGUID );
	}
	
	//returns the date the component was build
	public String getBuildDateString()
	{
		return nullIfNotReplaced( BUILDDATE );
	}
	
	//returns the source control configuration used for the build
	public String getSourceControlConfiguration()
	{
		return nullIfNotReplaced( CCCONFIGSPEC );
	}
	
	//returns the used copyright for the component
	public String getCopyrightMessage()
	{
		return nullIfNotReplaced( COPYRIGHT );
	}
}
