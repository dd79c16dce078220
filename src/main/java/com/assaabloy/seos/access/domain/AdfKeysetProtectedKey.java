package com.assaabloy.seos.access.domain;

/**
 * A key of an ADF's keyset, wrapped for transport; only KeyProtectionProvider names it.
 */
public class AdfKeysetProtectedKey {
}
