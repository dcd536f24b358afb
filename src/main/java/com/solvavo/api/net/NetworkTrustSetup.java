package com.solvavo.api.net;

/**
 * The name the start-up also calls NetworkTrustConfig by.
 */
public class NetworkTrustSetup extends NetworkTrustConfig
{
}
