// Stand-in for the Bluetooth LE client library: scan record parser.
package com.inuker.bluetooth.library.advert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvertParser {

    /**
     * Splits a scan record into its fields: each is one length byte, one type byte and
     * length - 1 data bytes. A zero length or a field running past the end ends the record.
     */
    public static List<AdvertField> parse(byte[] scanRecord) {
        List<AdvertField> fields = new ArrayList<>();
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            fields.add(new AdvertField(type, Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length)));
            i += 1 + length;
        }
        return fields;
    }
}
