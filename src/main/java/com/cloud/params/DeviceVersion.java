/*
 * Holds a device's current software version and build together with the upgrade version, build,
 * description and url the cloud offers. All fields are strings, null until their setters run, and
 * the whole object is Serializable.
 */
package com.cloud.params;

import java.io.Serializable;

/** A device's software version and the upgrade the cloud offers for it. */
public class DeviceVersion implements Serializable {
    private String deviceSN;
    private String statues;
    private String SEVersion;
    private String softBuild;
    private String upgradeVersion;
    private String upgradeBuild;
    private String upgradeDescription;
    private String upgradeUrl;

    public void setDeviceSN(String deviceSN) { this.deviceSN = deviceSN; }
    public void setStatues(String statues) { this.statues = statues; }
    /**
     * Returns the field written by setSEVersion, so a value set there is read here.
     */
    public String getSWVersion() { return SEVersion; }
    public void setSEVersion(String SEVersion) { this.SEVersion = SEVersion; }
    public String getSoftBuild() { return softBuild; }
    public void setSoftBuild(String softBuild) { this.softBuild = softBuild; }
    public String getUpgradeVersion() { return upgradeVersion; }
    public void setUpgradeVersion(String upgradeVersion) { this.upgradeVersion = upgradeVersion; }
    public String getUpgradeBuild() { return upgradeBuild; }
    public void setUpgradeBuild(String upgradeBuild) { this.upgradeBuild = upgradeBuild; }
    public String getUpgradeDescription() { return upgradeDescription; }
    public void setUpgradeDescription(String upgradeDescription) { this.upgradeDescription = upgradeDescription; }
    public String getUpgradeUrl() { return upgradeUrl; }
    public void setUpgradeUrl(String upgradeUrl) { this.upgradeUrl = upgradeUrl; }
}
