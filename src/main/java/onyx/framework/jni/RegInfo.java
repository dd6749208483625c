package onyx.framework.jni;

import onyx.framework.localization.LanguageResourceKey;

/**
 * Registration information of the native licence library. The key code loads its messages
 * (such as "cannot_load_key_jni") under this class's resource key.
 */
@LanguageResourceKey("framework/jni")
public class RegInfo {
}
