// Stand-in for the ShareSDK social share service (cn.sharesdk, not available here): a share target, known by
// its name. The stand-in has one target, the local share dialog (NAME).
package cn.sharesdk.framework;

public class Platform {

    /** The action code of sharing, passed to PlatformActionListener. */
    public static final int ACTION_SHARE = 9;

    /** Name of the stand-in's only platform, OnekeyShare's dialog. */
    public static final String NAME = "LocalShare";

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
