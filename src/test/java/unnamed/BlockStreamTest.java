package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class BlockStreamTest {

    static byte[] roundTrip(byte[] data, int blockSize, String key) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CompressedWriter writer = key == null ? new CompressedWriter(out, blockSize) : new CompressedWriter(out, blockSize, key);
        writer.writeString("text");
        writer.writeInt(data.length);
        writer.write(data);
        writer.close();
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        SecureBlockReader reader = key == null ? new SecureBlockReader(in, blockSize) : new SecureBlockReader(in, blockSize, key);
        assertEquals("text", reader.readString());
        byte[] back = new byte[reader.readInt()];
        reader.read(back);
        return back;
    }

    @Test
    public void textThatCompressesComesBackWithAndWithoutAKey() throws Exception {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 300; i++) {
            text.append("\"200\" \"A\" \"p").append(i % 7).append("\" \"\" \"13\" \"Bob\" ");
        }
        byte[] data = text.toString().getBytes("UTF-8");
        assertArrayEquals(data, roundTrip(data, 512, null));
        assertArrayEquals(data, roundTrip(data, 512, "0123456789abcdef"));
    }

    @Test
    public void blocksThatDoNotCompressComeBack() throws Exception {
        byte[] data = new byte[3 * 256 + 100];
        new Random(7).nextBytes(data);
        assertArrayEquals(data, roundTrip(data, 256, null));
        assertArrayEquals(data, roundTrip(data, 256, "fedcba9876543210"));
    }

    @Test
    public void aFullBlockThatEndsInLongMatchesComesBack() throws Exception {
        byte[] data = new byte[512];
        new Random(1).nextBytes(data);
        Arrays.fill(data, 176, 512, (byte) 'a');
        assertArrayEquals(data, roundTrip(data, 512, null));
    }
}
