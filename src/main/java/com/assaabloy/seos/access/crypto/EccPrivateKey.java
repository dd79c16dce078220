package com.assaabloy.seos.access.crypto;

/**
 * An EC private key of a keyset; only KeyProtectionProvider names it.
 */
public class EccPrivateKey {
}
