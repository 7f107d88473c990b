package com.garrarix.b3impl.about;

/**
 * The version information of an installed OpenWorld component.
 */
public interface IInstallationComponentInfo {

    /**
     * All values are strings, also build number and build date.
     */
    String getComponentName();

    String getVersion();

    String getPatchLevel();

    String getBuildNumber();

    String getBuildGuid();

    String getBuildDateString();

    String getSourceControlConfiguration();

    String getCopyrightMessage();
}
