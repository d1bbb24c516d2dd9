package com.lormebex.sdk.bridge;

/**
 * The Facebook login bridge: a LoginBridge.
 */
public interface FbLoginBridge extends LoginBridge {
}
