/*
 * Checks that XDeviceSender splits a "type#mode#address" destination into its three parts before
 * handing it to an XDriver. A dynamic proxy implements XDriver and records each Address passed to
 * send, so the test can inspect exactly what the sender built.
 */
package oracle.panama.messaging.transport.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.transport.Address;
import oracle.panama.messaging.transport.XDriver;

class XDeviceSenderTest {

    /** A "type#mode#address" destination reaches an XDriver as its three parts. */
    @Test
    void driverGetsDeliveryTypeModeAndAddressApart() throws Exception {
        LocalTransport.start();
        List<Address> got = new ArrayList<>();
        // The proxy answers every XDriver call. Send calls whose first argument is an Address are
        // recorded, getInfo returns a fixed description, and any other method returns null. Any
        // driver method with a primitive return type would therefore throw if the sender called
        // it.
        XDriver driver = (XDriver) Proxy.newProxyInstance(XDriver.class.getClassLoader(), new Class[] {XDriver.class}, (p, m, a) -> {
            if (m.getName().equals("send") && a[0] instanceof Address) {
                got.add((Address) a[0]);
            }
            return m.getName().equals("getInfo") ? "test driver" : null;
        });
        // Only the destination array matters here; every other argument is null or zero.
        new XDeviceSender(driver).send(null, new String[] {"1@0"}, new String[] {"SMS#1#5551234"}, 0, null, 0, 0, 0, 0, null, null, new Message());
        assertEquals("SMS", got.get(0).getDeliveryType());
        // The mode arrives as the int 1, while the type and the address stay strings.
        assertEquals(1, got.get(0).getDeliveryMode());
        assertEquals("5551234", got.get(0).getAddress());
    }
}
