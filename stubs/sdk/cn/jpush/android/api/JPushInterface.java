/*
 * Stand-in for JPush's JPushInterface (the project builds against the pre-4.x API): no push
 * service is reached. setAlias records the alias for tests; init and setDebugMode (for MyApp) do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

    /** Test hook: the alias and sequence of the last setAlias call. */
    public static volatile String lastAlias;
    public static volatile int lastAliasSequence;

    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        lastAliasSequence = sequence;
        lastAlias = alias;
    }
}
