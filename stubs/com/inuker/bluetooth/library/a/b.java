// Stand-in for the Bluetooth LE client library: scan record parser.
package com.inuker.bluetooth.library.a;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class b {

    /**
     * Splits a scan record into its fields: each is one length byte, one type byte and
     * length - 1 data bytes. A zero length or a field running past the end ends the record.
     */
    public static List<a_2> a(byte[] scanRecord) {
        List<a_2> fields = new ArrayList<>();
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            fields.add(new a_2(type, Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length)));
            i += 1 + length;
        }
        return fields;
    }
}
