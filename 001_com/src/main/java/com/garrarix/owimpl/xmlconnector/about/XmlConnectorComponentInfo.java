package com.garrarix.owimpl.xmlconnector.about;

import com.garrarix.b3impl.about.IInstallationComponentInfo;

/**
 * Provides information about the component version, build etc..
 * This class is thread-safe.
 * 
 */
public class XmlConnectorComponentInfo implements IInstallationComponentInfo
{
    /** the one instance of this class */
    private static IInstallationComponentInfo s_instance = new XmlConnectorComponentInfo();

    /** the strings that will be filled with appropriate values during build */
    private static final String[] B3VERSIONSTRING     = { "6.2",                 "B3VeRsIoN", "sTrInG" };
    private static final String[] B3PATCHLEVEL        = { "7",                 "B3PaTcH",    "lEvEl" };
    private static final String[] B3BUILDNUMBER       = { "138",         "B3BuIlD",   "nUmBeR" };
    private static final String[] BUILDGUID           = { "20081118081250032011130195807720", "BuIlD",     "gUiD"   };
    private static final String[] BUILDDATE           = { "08:28:32 18-11-2008 UTC", "BuIlD",     "dAtE"   };
    /**
     * One element holding the whole multi-line configuration text, its lines separated by newline
     * characters; the marker it is compared with is CoNfIg joined to SpEc.
     */
    private static final String[] CCCONFIGSPEC        =
    {
        "#Middleware-3_11.buildhost.example OW6_2_3 6.2.7.138\n" +
        "time 18-Nov-2008.9:9\n" +
        "element * ...\\Middleware-3_11\\LATEST -nocheckout\n" +
        "element * MW3_10 -nocheckout\n" +
        "element \\middleware\\... \\main\\0 -nocheckout\n" +
        "element * \\main\\0 -nocheckout\n" +
        "end time\n",
        "CoNfIg",    "SpEc"   };
    private static final String[] COPYRIGHT           = { "Copyright (c) 2007 Acme Software. All rights reserved. www.acme.example.", "B3CoPyRiGhT",                           "sTrInG" };
    /**
     * The text that filter substitutes for a null value wherever one is printed.
     */
    private static final String UNKNOWN_STRING        = "Unknown";

    /**
     * {@inheritDoc}
     */
    public String getComponentName()
    {
        // Returned as a fixed literal, so it can never be null, which is why the reports
        // concatenate it without filter.
        return "Connector for XML";
    }

    /**
     * Returns null if the assigned strings were not replaced by the build scripts. This means that the build
     * was not registered and no values for this build are available.
     */
    private static String nullIfNotReplaced(String[] values)
    {
        // Unset means element 0 equals elements 1 and 2 concatenated; for the patch level array, 7
        // is not B3PaTcHlEvEl, so 7 comes back.
        if (!values[0].equals(values[1] + values[2]))
        {
            return values[0];
        }
        else
        {
            return null;
        }
    }

    /**
     * If the string passed has a value different than null, then this value is returned.
     * In any other case, XmlConnectorComponentInfo.UNKNOWN_STRING is returned.
     * 
     * @return The input string or "Unknown" if the string is null.
     */
    private static String filter(String str)
    {
        // Only a null argument is swapped for Unknown; an empty string is returned as it is.
        return (str != null)
                ? str
                : UNKNOWN_STRING;
    }

    public static String getInfoString()
    {
        return s_instance.getComponentName() + "\n\n"
                + s_instance.getCopyrightMessage() + "\n"
                + "\nVersion          : " + filter(s_instance.getVersion())
                + "\nPatch level      : " + filter(s_instance.getPatchLevel())
                + "\nBuild            : " + filter(s_instance.getBuildNumber());
    }

    /**
     * Adds a blank line to the short report, then labelled lines for the build GUID, the build
     * date and the configuration text, whose own newlines make it run over several lines.
     */
    public static String getAllInfo()
    {
        return getInfoString() + "\n"
                + "\nBuild GUID       : " + filter(s_instance.getBuildGuid())
                + "\nBuild date       : " + filter(s_instance.getBuildDateString())
                + "\nConfig spec      : " + filter(s_instance.getSourceControlConfiguration());
    }

    public static void main(String[] args)
    {
        // The NUL character marks that no argument was given; the switch treats it as a request
        // for the default report.
        char cmdOption = '\0';
        if (args.length > 0)
        {
            // Just the first character is examined, and case matters, so Build picks the build
            // number while b falls through to the usage text.
            cmdOption = args[0].charAt(0);
        }

        switch (cmdOption)
        {
            case 'g':
                System.out.println(filter(s_instance.getBuildGuid()));
                break;
            case 'd':
                System.out.println(filter(s_instance.getBuildDateString()));
                break;
            case 'c':
                System.out.println(filter(s_instance.getSourceControlConfiguration()));
                break;
            case 'B':
                System.out.println(filter(s_instance.getBuildNumber()));
                break;
            case 'V':
                System.out.println(filter(s_instance.getVersion()));
                break;
            case 'P':
                System.out.println(filter(s_instance.getPatchLevel()));
                break;
            case 'A':
                System.out.println(getAllInfo());
                break;
            // The short report lacks the build date, so it is printed separately after it.
            case '\0':
                System.out.println(getInfoString());
                System.out.println("Build date       : " + filter(s_instance.getBuildDateString()));
                break;
            // There is no case for h, so it and any other unlisted character end up here, which
            // prints the usage listing.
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

    /**
     * This and the other getters below return whatever nullIfNotReplaced gives back, so each may
     * return null when its value still equals its marker.
     */
    public String getVersion()
    {
        return nullIfNotReplaced(XmlConnectorComponentInfo.B3VERSIONSTRING);
    }

    public String getPatchLevel()
    {
        return nullIfNotReplaced(XmlConnectorComponentInfo.B3PATCHLEVEL);
    }

    public String getBuildNumber()
    {
        return nullIfNotReplaced(XmlConnectorComponentInfo.B3BUILDNUMBER);
    }

    public String getBuildGuid()
    {
        return nullIfNotReplaced(XmlConnectorComponentInfo.BUILDGUID);
    }

    public String getBuildDateString()
    {
        return nullIfNotReplaced(XmlConnectorComponentInfo.BUILDDATE);
    }

    public String getSourceControlConfiguration()
    {
        return nullIfNotReplaced(XmlConnectorComponentInfo.CCCONFIGSPEC);
    }

    public String getCopyrightMessage()
    {
        return nullIfNotReplaced(XmlConnectorComponentInfo.COPYRIGHT);
    }
}
