/*
 * Serializable holder whose body text and optional type and wait attributes carry Simple XML
 * annotations, alongside two unannotated processed-status strings. It has no @Root annotation, and
 * it keeps an android.sax root named nearInbound.
 */
package com.torleza.beacons.beacons.entities;

import android.sax.RootElement;

import com.assaabloy.mobilekeys.common.tools.StringUtils;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class NearInbound implements Serializable {
    /**
     * Java serialization checks this fixed value, so changing it stops instances serialized
     * earlier from deserializing.
     */
    private static final long serialVersionUID = -5860210544600464481L;
    @Text
    private String Content;

    /**
     * Optional attribute; when it is missing, both Type and Wait stay at 0.
     */
    @Attribute(name = "type", required = false)
    private int Type;

    @Attribute(name = "wait", required = false)
    private int Wait;

    /**
     * The setter named setFarInboundProcessed writes NearInboundProcessed, which the getter reads;
     * get_ and set_ use _nearInboundProcessed.
     */
    private String NearInboundProcessed;
    private String _nearInboundProcessed;

    /**
     * transient leaves this out of Java serialization, and field initializers don't run on
     * deserialization, so a deserialized instance holds null here.
     */
    transient RootElement root  = new RootElement("","nearInbound");

    public String getContent() {
        return Content;
    }

    /**
     * Returns "0" when NearInboundProcessed is null or empty.
     */
    public String getNearInboundProcessed() {
        return StringUtils.isEmpty(NearInboundProcessed) ? "0":NearInboundProcessed;
    }

    public int getType() {
        return Type;
    }

    public int getWait() {
        return Wait;
    }

    /**
     * Returns the raw value, null if unset, with no "0" default.
     */
    public String get_nearInboundProcessed() {
        return _nearInboundProcessed;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setFarInboundProcessed(String nearInboundProcessed) {
        this.NearInboundProcessed = nearInboundProcessed;
    }

    public void setType(int type) {
        this.Type = type;
    }

    public void setWait(int wait) {
        this.Wait = wait;
    }
    public void set_nearInboundProcessed(String _nearInboundProcessed) {
        this._nearInboundProcessed = _nearInboundProcessed;
    }
    
}
