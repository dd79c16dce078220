/*
 * Serializable holder for body text and optional type and wait attributes, which carry Simple XML
 * annotations, alongside two unannotated processed-status strings. It has no @Root annotation, and
 * it keeps an android.sax root named nearOutbound.
 */
package com.torleza.beacons.beacons.entities;

import android.sax.RootElement;

import com.assaabloy.mobilekeys.common.tools.StringUtils;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class NearOutbound implements Serializable {
    /**
     * Java serialization checks this fixed value, so changing it makes instances serialized
     * earlier unreadable.
     */
    private static final long serialVersionUID = -5800210554600464482L;
    @Text
    private String Content;

    /**
     * An absent attribute leaves Type, and likewise Wait, at 0.
     */
    @Attribute(name = "type", required = false)
    private int Type;

    @Attribute(name = "wait", required = false)
    private int Wait;

    /**
     * setNearOutboundProcessed writes the plain field, which the getter reads; get_ and set_ use the
     * underscored one.
     */
    private String NearOutboundProcessed;
    private String _nearOutboundProcessed;

    /**
     * transient keeps this out of Java serialization; field initializers do not run on
     * deserialization, so a deserialized instance has null here.
     */
    transient RootElement root  = new RootElement("","nearOutbound");

    public String getContent() {
        return Content;
    }

    /**
     * Returns "0" when NearOutboundProcessed is null or empty, and the stored string otherwise.
     */
    public String getNearOutboundProcessed() {
        return StringUtils.isEmpty(NearOutboundProcessed) ? "0":NearOutboundProcessed;
    }

    public int getType() {
        return Type;
    }

    public int getWait() {
        return Wait;
    }

    /**
     * No default is applied here, so this returns null until set_nearOutboundProcessed is called.
     */
    public String get_nearOutboundProcessed() {
        return _nearOutboundProcessed;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setNearOutboundProcessed(String nearOutboundProcessed) {
        this.NearOutboundProcessed = nearOutboundProcessed;
    }

    public void setType(int type) {
        this.Type = type;
    }

    public void setWait(int wait) {
        this.Wait = wait;
    }
    public void set_nearOutboundProcessed(String _nearOutboundProcessed) {
        this._nearOutboundProcessed = _nearOutboundProcessed;
    }
    
}
