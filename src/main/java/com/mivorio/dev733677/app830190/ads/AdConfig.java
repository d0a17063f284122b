package com.mivorio.dev733677.app830190.ads;

/** Where a banner is placed. */
public enum AdConfig {
    CONTENT
}
