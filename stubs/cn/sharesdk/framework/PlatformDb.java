// Stand-in for the ShareSDK sign-in service: the identity a Platform holds after authorising.
package cn.sharesdk.framework;

public class PlatformDb {
    private final Platform platform;

    PlatformDb(Platform platform) {
        this.platform = platform;
    }

    public String getUserId() {
        return platform.read("userId");
    }

    public String getUserName() {
        return platform.read("userName");
    }

    public String getUserIcon() {
        return platform.read("userIcon");
    }

    /** "m" or "f". */
    public String getUserGender() {
        return platform.read("userGender");
    }
}
