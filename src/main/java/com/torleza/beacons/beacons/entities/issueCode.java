/*
 * Parsed reply to a code request: a success attribute plus optional code and eKeychainToTransfer
 * elements, which stay null when absent.
 */
package com.torleza.beacons.beacons.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class issueCode {

    @Attribute(name = "success", required = false)
    public String success;

    @Element(name = "code", required = false)
    public String code;

    @Element(name = "eKeychainToTransfer", required = false)
    public String eKeychainToTransfer;

}
