/*
 * Serializable Simple XML mapping for an immediate element that carries body text and optional
 * type and wait attributes. Two processed-status strings without XML annotations sit beside those
 * fields, each with its own getter and setter pair, and only the plain one gets a "0" default.
 */
package com.torleza.beacons.beacons.entities;

import com.assaabloy.mobilekeys.common.tools.StringUtils;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name="immediate")
public class Immediate implements Serializable {
    /**
     * Java serialization checks this fixed value, so changing it stops instances serialized
     * earlier from deserializing.
     */
    private static final long serialVersionUID = -5800210544600464481L;
    @Text
    private String Content;

    /**
     * required = false lets the element parse without this attribute; Type and Wait then stay 0.
     */
    @Attribute(name = "type", required = false)
    private int Type;

    @Attribute(name = "wait", required = false)
    private int Wait;

    /**
     * getImmediateProcessed and setImmediateProcessed use ImmediateProcessed, get_ and set_ use
     * _immediateProcessed.
     */
    private String ImmediateProcessed;
    private String _immediateProcessed;

    public String getContent() {
        return Content;
    }

    /**
     * Yields "0" for a null or empty value, otherwise that value unchanged.
     */
    public String getImmediateProcessed() {
        return StringUtils.isEmpty(ImmediateProcessed) ? "0":ImmediateProcessed;
    }

    public int getType() {
        return Type;
    }

    public int getWait() {
        return Wait;
    }

    /**
     * Unlike getImmediateProcessed, this returns null when the value was never set.
     */
    public String get_immediateProcessed() {
        return _immediateProcessed;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setImmediateProcessed(String immediateProcessed) {
        this.ImmediateProcessed = immediateProcessed;
    }

    public void setType(int type) {
        this.Type = type;
    }

    public void setWait(int wait) {
        this.Wait = wait;
    }
    public void set_immediateProcessed(String _immediateProcessed) {
        this._immediateProcessed = _immediateProcessed;
    }
    
}
