/*
 * Checks that a CarrierAttribute with two MCC-MNC tuples, a GID1 and a privilege access rule
 * serializes to a fixed byte sequence and parses back into an equal message.
 */
package com.android.providers.telephony;

import com.android.providers.telephony.CarrierIdProto.CarrierAttribute;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class CarrierIdProtoTest {

    @Test
    public void carrierAttributesRoundTripInTheirWireFormat() throws Exception {
        CarrierAttribute attribute = CarrierAttribute.newBuilder().addMccmncTuple("310260").addMccmncTuple("310026")
                .addGid1("BA").addPrivilegeAccessRule("AB").build();
        byte[] bytes = attribute.toByteArray();
        // The exact bytes are fixed here, so any change in field numbers or encoding order fails
        // this assertion.
        assertArrayEquals(new byte[]{0x0a, 6, '3', '1', '0', '2', '6', '0', 0x0a, 6, '3', '1', '0', '0', '2', '6',
                0x2a, 2, 'B', 'A', 0x4a, 2, 'A', 'B'}, bytes);
        CarrierAttribute parsed = CarrierAttribute.parseFrom(bytes);
        assertEquals(Arrays.asList("310260", "310026"), parsed.getMccmncTupleList());
        // Message equality covers every field, not just the tuple list checked above.
        assertEquals(attribute, parsed);
    }
}
