package com.synoro.qwizard.android.core.ntp;

import com.synoro.qwizard.android.core.utils.LogMe;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Keeps the offset between the device clock and an NTP server's clock
 */
public class TimeSynchroniser {

    private static final String TAG = TimeSynchroniser.class.getSimpleName();
    private static final int TIMEOUT = 5000;

    private static TimeSynchroniser instance;

    private volatile long clockOffset = 0;

    public static synchronized TimeSynchroniser getInstance() {
        if (instance == null) {
            instance = new TimeSynchroniser();
        }
        return instance;
    }

    /**
     * Asks the NTP server for its time and keeps the clock offset
     * @return the offset of the server's clock to the device clock in ms
     * @throws IOException when the server cannot be reached or gives no usable reply
     */
    public long sync(String ntpServer) throws IOException {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(TIMEOUT);
        try {
            TimeInfo info = client.getTime(InetAddress.getByName(ntpServer));
            info.computeDetails();
            Long offset = info.getOffset();
            if (offset == null) {
                throw new IOException("No clock offset in the reply of " + ntpServer);
            }
            clockOffset = offset;
        } finally {
            client.close();
        }
        LogMe.d(TAG, "sync " + ntpServer + " clock offset: " + clockOffset);
        return clockOffset;
    }

    /** @return the offset found by the last successful sync, 0 before that */
    public long getClockOffset() {
        return clockOffset;
    }

    /** @return the device time corrected by the clock offset, in ms */
    public long getNtpTime() {
        return System.currentTimeMillis() + clockOffset;
    }
}
