package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the push service SDK's TagAliasCallback: answers JPushInterface.setTags.
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
