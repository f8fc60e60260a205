// Stand-in for the ad library's AdConfig (com.prilaren.adproject.cache): no ad service can be
// reached here; it only keeps the ids the app passes in, and nothing reads them.
package com.prilaren.adproject.cache;

/**
 * The ad unit ids and the name of the ad version file.
 */
public class AdConfig {

    private final String bannerId;
    private final String screenId;
    private final String versionFileName;

    public AdConfig(String bannerId, String screenId, String versionFileName) {
        this.bannerId = bannerId;
        this.screenId = screenId;
        this.versionFileName = versionFileName;
    }
}
