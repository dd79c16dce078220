/*
 * Setup command that adds no fields to SetupCommand's type and id.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

public class Personalize extends SetupCommand {
}
