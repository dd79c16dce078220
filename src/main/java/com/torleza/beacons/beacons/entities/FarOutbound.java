/*
 * Serializable holder for a body text and optional type and wait attributes, with the text and
 * attributes annotated for Simple XML. Two separate processed-status strings are kept alongside.
 * It carries no @Root annotation, and it also keeps an android.sax root named farOutbound.
 */
package com.torleza.beacons.beacons.entities;

import android.sax.RootElement;

import com.assaabloy.mobilekeys.common.tools.StringUtils;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class FarOutbound implements Serializable {
    /**
     * Java serialization checks this fixed value, so changing it breaks the deserialization of
     * instances written before the change.
     */
    private static final long serialVersionUID = -5800210554600464481L;
    @Text
    private String Content;

    /**
     * Optional attribute; when it is absent, Type, like Wait, keeps the default 0.
     */
    @Attribute(name = "type", required = false)
    private int Type;

    @Attribute(name = "wait", required = false)
    private int Wait;

    /**
     * getFarOutboundProcessed and setFarOutboundProcessed use FarOutboundProcessed, get_ and set_
     * use _farOutboundProcessed.
     */
    private String FarOutboundProcessed;
    private String _farOutboundProcessed;

    /**
     * transient keeps this root out of Java serialization. Field initializers do not run during
     * deserialization, so a deserialized instance has null here, while a newly constructed one has
     * a root.
     */
    transient RootElement root  = new RootElement("","farOutbound");

    public String getContent() {
        return Content;
    }

    /**
     * Defaults to "0" when the field is null or empty.
     */
    public String getFarOutboundProcessed() {
        return StringUtils.isEmpty(FarOutboundProcessed) ? "0":FarOutboundProcessed;
    }

    public int getType() {
        return Type;
    }

    public int getWait() {
        return Wait;
    }

    /**
     * This getter returns the raw value, null when unset, with no "0" default.
     */
    public String get_farOutboundProcessed() {
        return _farOutboundProcessed;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setFarOutboundProcessed(String farOutboundProcessed) {
        this.FarOutboundProcessed = farOutboundProcessed;
    }

    public void setType(int type) {
        this.Type = type;
    }

    public void setWait(int wait) {
        this.Wait = wait;
    }
    public void set_farOutboundProcessed(String _farOutboundProcessed) {
        this._farOutboundProcessed = _farOutboundProcessed;
    }
    
}
