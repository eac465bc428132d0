/*
 * Checks RingtoneHelper's static arithmetic, duration text and stream copy, under Robolectric
 * because formatDuration needs a Context.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RingtoneHelperTest {

    @Test
    public void arithmeticWorksInWholeSeconds() {
        // 2500 and 10000 ms become 2 and 10 whole seconds, so 20%.
        assertEquals(20, RingtoneHelper.percentOf(2500, 10000));
        assertEquals(0, RingtoneHelper.percentOf(0, 999));
        // 999 ms truncates to 0 s, and dividing by zero must give Integer.MAX_VALUE instead of
        // throwing.
        assertEquals(Integer.MAX_VALUE, RingtoneHelper.percentOf(1500, 999));
        // 7500 ms truncates to 7 s, half of that truncates to 3 s, so 3000 ms rather than 3750.
        assertEquals(3000, RingtoneHelper.scaleByPercent(50, 7500));

        Context context = RuntimeEnvironment.getApplication();
        assertEquals("0:59", RingtoneHelper.formatDuration(context, 59));
        assertEquals("2:05", RingtoneHelper.formatDuration(context, 125));
        // Past an hour a third field appears: 3725 s is 1 h 2 min 5 s.
        assertEquals("1:02:05", RingtoneHelper.formatDuration(context, 3725));
    }

    @Test
    public void copyStreamCopiesPastItsBuffer() throws Exception {
        // 2 MiB + 5 bytes, so any power-of-two buffer up to 2 MiB ends with a short final read of
        // 5 bytes.
        byte[] data = new byte[1024 * 1024 * 2 + 5];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps values, so dropped or reordered bytes change the output array.
            data[i] = (byte) i;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        RingtoneHelper.copyStream(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());
    }
}
