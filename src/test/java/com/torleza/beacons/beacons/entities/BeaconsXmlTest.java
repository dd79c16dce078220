/*
 * Parses a fixed beacon-list XML document and an openDoor refusal into the Beacons, beacon,
 * Immediate and openDoor entity classes, then checks the attributes and element texts they end up
 * holding. The shared XML constant feeds both the field-mapping test and the serialization test,
 * so changing it affects both. The last test writes three parsed zone messages through Java
 * serialization, which fails with NotSerializableException if their classes do not implement
 * Serializable.
 */
package com.torleza.beacons.beacons.entities;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/** The portal's beacon list, read with a strict Persister as BeaconsService reads it. */
public class BeaconsXmlTest {

    /**
     * One beacon with all four zone elements plus the immediate zone. The immediate message sits
     * one level deeper, inside an outer immediate element. pwd is empty, and only some zone
     * elements carry a wait attribute.
     */
    private static final String XML =
        "<BEACONS success=\"1\">"
        + "<beacon major=\"47968\" minor=\"3\" beaconID=\"12\" period=\"60\">"
        + "<name>Lobby</name><pwd/><area>Entrance</area>"
        + "<immediate><immediate type=\"5\" wait=\"20\">7</immediate></immediate>"
        + "<nearOutbound type=\"1\" wait=\"40\">Goodbye</nearOutbound>"
        + "<nearInbound type=\"1\">Welcome</nearInbound>"
        + "<farOutbound type=\"2\">See you</farOutbound>"
        + "<farInbound type=\"2\" wait=\"10\">Almost there</farInbound>"
        + "</beacon>"
        + "</BEACONS>";

    @Test
    public void beaconListCarriesEveryZoneMessage() throws Exception {
        // A default Persister is strict, so any element or attribute in XML that the entity
        // classes do not map makes read throw.
        Beacons beacons = new Persister().read(Beacons.class, new StringReader(XML));

        assertEquals(1, beacons.success);
        assertEquals(1, beacons.BeaconList.size());
        beacon lobby = beacons.BeaconList.get(0);
        // major is compared as the String "47968", while minor and period are compared as ints, so
        // the mapped field types differ.
        assertEquals("47968", lobby.major);
        assertEquals(3, lobby.minor);
        assertEquals(60, lobby.period);
        assertEquals("Entrance", lobby.area);

        Immediate immediate = lobby.immediate.get(0);
        assertEquals("7", immediate.getContent());
        assertEquals(5, immediate.getType());
        assertEquals(20, immediate.getWait());
        assertEquals("Goodbye", lobby.nearOutbound.get(0).getContent());
        assertEquals(40, lobby.nearOutbound.get(0).getWait());
        assertEquals("Welcome", lobby.nearInbound.get(0).getContent());
        // nearInbound has no wait attribute, so the expected value is the int default of 0.
        assertEquals(0, lobby.nearInbound.get(0).getWait());
        assertEquals("See you", lobby.farOutbound.get(0).getContent());
        assertEquals("Almost there", lobby.farInbound.get(0).getContent());
        // The XML has no counterpart for this value, so "0" must come from the Immediate class
        // itself.
        assertEquals("0", immediate.getImmediateProcessed());
    }

    @Test
    public void refusedDoorCarriesItsError() throws Exception {
        // The XML declaration comes first, as a server response would. The error element's code
        // attribute must map to a field for the strict read to pass, even though only its text is
        // asserted.
        openDoor refused = new Persister().read(openDoor.class, new StringReader("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<openDoor success=\"0\"><error code=\"117\">Device is not activated</error></openDoor>"));
        assertEquals(0, refused.Success);
        assertEquals("Device is not activated", refused.Error);
    }

    @Test
    public void zoneMessagesCanBeSerialized() throws Exception {
        beacon lobby = new Persister().read(Beacons.class, new StringReader(XML)).BeaconList.get(0);
        // The bytes are thrown away. The test passes as long as none of the three writeObject
        // calls throws.
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        out.writeObject(lobby.nearOutbound.get(0));
        out.writeObject(lobby.nearInbound.get(0));
        out.writeObject(lobby.farOutbound.get(0));
    }
}
