/* Stand-in for Tencent iLiveSDK's ILiveRoomConfig (not served by any registry): room settings; the defaults are all the project uses. */
package com.tencent.ilivesdk.core;

public class ILiveRoomConfig {
}
