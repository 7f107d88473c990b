/*
 * Reports a component's build and version details from fixed string constants, as formatted text
 * or from the command line. Each getter passes a three-element array to nullIfNotReplaced, which
 * yields the first element or null, and filter turns null into "Unknown" before output.
 * getInfoString builds a short report through the shared s_instance, getAllInfo adds the GUID,
 * date and config spec to it, and main picks one output by the first character of its first
 * argument.
 */
package com.garrarix.b3impl.about;

public class AdapterComponentInfo implements IInstallationComponentInfo
{
	/**
	 * Built during class initialization, before the arrays below are assigned. That is harmless
	 * because the constructor does nothing and the getters read the arrays only when they are
	 * called.
	 */
	private static IInstallationComponentInfo s_instance = new AdapterComponentInfo();
	
	/**
	 * Each array holds the value at index 0 and two fragments at indexes 1 and 2.
	 * nullIfNotReplaced treats the value as absent when it equals the two fragments joined.
	 */
	private static final String[] B3VERSIONSTRING = {"6.2", "B3VeRsIoN", "sTrInG"};
	private static final String[] B3PATCHLEVEL = {"7", "B3PaTcH", "lEvEl"};
	private static final String[] B3BUILDNUMBER = {"138", "B3BuIlD", "nUmBeR"};
	private static final String[] BUILDGUID = {"20081118081250032011130195807720", "BuIlD", "gUiD"};
	private static final String[] BUILDDATE = {"08:13:19 18-11-2008 UTC", "BuIlD", "dAtE"};
	private static final String[] CCCONFIGSPEC = {"#Middleware-3_11.buildhost.example OW6_2_3 6.2.7.138\ntime 18-Nov-2008.9:9\nelement * ...\\Middleware-3_11\\LATEST -nocheckout\nelement * MW3_10 -nocheckout\nelement \\middleware\\... \\main\\0 -nocheckout\nelement * \\main\\0 -nocheckout\nend time\n", "CoNfIg", "SpEc"};
	private static final String[] COPYRIGHT = {"Copyright (c) 2007 Example Software. All rights reserved. www.vendor.example.", "B3CoPyRiGhT", "sTrInG"};
	private static final String UNKNOWN_STRING = "Unknown";
	
	public AdapterComponentInfo()
	{
	}

	@Override
	public String getComponentName()
	{
		return "Connector for Java";
	}

	/**
	 * Returns null when source[0] equals source[1] + source[2], and source[0] otherwise. For
	 * B3VERSIONSTRING, "6.2" differs from "B3VeRsIoNsTrInG", so the result is "6.2". It needs at
	 * least three elements and a non-null source[0].
	 */
	private static String nullIfNotReplaced(String[] source)
	{
		if (source[0].equals(source[1] + source[2]))
			return null;
		else
			return source[0];
	}

	/**
	 * Maps null to "Unknown", so a field passed through here prints "Unknown" instead of null.
	 */
	private static String filter(String source)
	{
		if (source == null)
			return UNKNOWN_STRING;
		else
			return source;
	}
	/**
	 * Retrieve a standard string with product component version information.
	 * This string can be shown and suffices for most information needs.
	 * @return String with basic version information about the component
	 */
	public static String getInfoString()
	{
		StringBuffer sb = new StringBuffer(s_instance.getComponentName());
		sb.append("\n\n");
		sb.append(s_instance.getCopyrightMessage());
		sb.append('\n');
		sb.append("\nVersion          : ");
		sb.append(filter(s_instance.getVersion()));
		sb.append("\nPatch level      : ");
		sb.append(filter(s_instance.getPatchLevel()));
		sb.append("\nBuild            : ");
		sb.append(filter(s_instance.getBuildNumber()));
		
		return sb.toString();
	}
	
	/**
	 * Retrieve a string with all product component version information.
	 * @return String with all version information about the component
	 */
	public static String getAllInfo()
	{
		StringBuffer sb = new StringBuffer(AdapterComponentInfo.getInfoString());
		sb.append('\n');
		sb.append("\nBuild GUID       : ");
		sb.append(filter(s_instance.getBuildGuid()));
		sb.append("\nBuild date       : ");
		sb.append(filter(s_instance.getBuildDateString()));
		sb.append("\nConfig spec      : ");
		sb.append(filter(s_instance.getSourceControlConfiguration()));
		
		return sb.toString();
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
	
		// options
		char option = 0;
		// Only the first character of the first argument counts, so "All" acts as 'A'. An empty
		// first argument makes charAt(0) throw StringIndexOutOfBoundsException.
		if (args.length > 0)
			option = args[0].charAt(0);
		
		switch(option)
		{
		// Reached when no argument is given, since option keeps its char value 0. The build date
		// is printed separately because getInfoString leaves it out.
		case 0:
			System.out.println(AdapterComponentInfo.getInfoString());
			System.out.println("Build date       : " + filter(s_instance.getBuildDateString()));
			break;
			
		case 'A':
			System.out.println(AdapterComponentInfo.getAllInfo());
			break;
			
		case 'B':
			System.out.println(filter(s_instance.getBuildNumber()));
			break;
			
		case 'P':
			System.out.println(filter(s_instance.getPatchLevel()));
			break;
			
		case 'V':
			System.out.println(filter(s_instance.getVersion()));
			break;
			
		case 'c':
			System.out.println(filter(s_instance.getSourceControlConfiguration()));
			break;
			
		case 'd':
			System.out.println(filter(s_instance.getBuildDateString()));
			break;
			
		case 'g':
			System.out.println(filter(s_instance.getBuildGuid()));
			break;
			
		// Matching is case sensitive, so 'a', 'b' or any unlisted character prints this help.
		case 'h':
		default:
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
		}
	}

	public String getVersion() {
		return nullIfNotReplaced(B3VERSIONSTRING);
	}

	public String getPatchLevel() {
		return nullIfNotReplaced(B3PATCHLEVEL);
	}

	public String getBuildNumber() {
		return nullIfNotReplaced(B3BUILDNUMBER);
	}

	public String getBuildGuid() {
		return nullIfNotReplaced(BUILDGUID);
	}

	public String getBuildDateString() {
		return nullIfNotReplaced(BUILDDATE);
	}

	public String getSourceControlConfiguration() {
		return nullIfNotReplaced(CCCONFIGSPEC);
	}
	
	public String getCopyrightMessage() {
		return nullIfNotReplaced(COPYRIGHT);
	}
}
