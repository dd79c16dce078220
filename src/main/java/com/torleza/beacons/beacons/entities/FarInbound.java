/*
 * Serializable Simple XML element that maps its body text and its optional type and wait
 * attributes onto fields. Two processed-status strings, which carry no XML annotation, are kept
 * apart from those fields and are reached through their own getters and setters.
 */
package com.torleza.beacons.beacons.entities;

import com.assaabloy.mobilekeys.common.tools.StringUtils;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root
public class FarInbound implements Serializable {
    /**
     * Java serialization checks this fixed value, so changing it makes instances serialized
     * earlier fail to deserialize.
     */
    private static final long serialVersionUID = -5960210544600464481L;
    /**
     * Binds the element's body text; unlike the other entity classes, this field is public.
     */
    @Text
    public String Content;

    /**
     * Because the attribute is optional, the element parses without it and the int stays 0, as
     * wait does.
     */
    @Attribute(name = "type", required = false)
    public int type;

    @Attribute(name = "wait", required = false)
    public int wait;

    /**
     * Two separate processed fields: getFarInboundProcessed and setFarInboundProcessed use the
     * first, get_ and set_ the underscored one.
     */
    private String FarInboundProcessed;
    private String _FarInboundProcessed;

    public String getContent() {
        return Content;
    }

    /**
     * Returns "0" when the field is null or empty, so callers never get null here.
     */
    public String getFarInboundProcessed() {
        return StringUtils.isEmpty(FarInboundProcessed) ? "0":FarInboundProcessed;
    }

    public int getType() {
        return type;
    }

    public int getWait() {
        return wait;
    }

    /**
     * This getter has no default: unlike getFarInboundProcessed, it returns null until
     * set_FarInboundProcessed is called.
     */
    public String get_FarInboundProcessed() {
        return _FarInboundProcessed;
    }

    public void setContent(String content) {
        this.Content = content;
    }

    public void setFarInboundProcessed(String FarInboundProcessed) {
        this.FarInboundProcessed = FarInboundProcessed;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWait(int wait) {
        this.wait = wait;
    }

    public void set_FarInboundProcessed(String _FarInboundProcessed) {
        this._FarInboundProcessed = _FarInboundProcessed;
    }


}
