// Plain stand-in for the native WlMedia player, which no registry serves.
package com.ywl5320.wlmedia.enums;

public enum WlComplete {
    WL_COMPLETE_EOF,
    WL_COMPLETE_ERROR,
    WL_COMPLETE_TIMEOUT,
    WL_COMPLETE_HANDLE
}
