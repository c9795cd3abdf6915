// Plain stand-in for the native WlMedia player, which no registry serves.
package com.ywl5320.wlmedia.enums;

public enum WlScaleType {
    WL_SCALE_MATCH
}
