package ctrip.android.view.slideviewlib;

/**
 * AES参数: the keys of the check protocol this build speaks (the original keys are not in the
 * tree). The stand-in check server (stubs/server VerifyHandler) derives the same key from them.
 */
public class KeyConstants {
    /**
     * Changing any of these values makes the client's cipher text unreadable to a server still
     * using the old ones.
     */
    public static final String AES_SALT = "bradalor-slide-salt";

    /**
     * 16 characters: one AES block.
     */
    public static final String AES_IV = "bradalor-slideiv";

    public static final String AES_KEY = "bradalor-slide-key";
}
