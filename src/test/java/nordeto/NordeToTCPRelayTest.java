/*
 * Checks how a NordeToTCP with no named neighbors handles messages that arrive from other systems.
 * The test plays both neighbors: it writes start messages into the socket on the left-neighbor
 * port, reads what is sent on from the right-neighbor port, and counts the frames reported through
 * Waves.record. The transport and both sockets are static and shared by every test.
 */
package nordeto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.Socket;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Relaying and propagating forever over TCP, with the test as both neighbors
 * of a system that names none.
 */
public class NordeToTCPRelayTest
{
    private static NordeTo wave;
    private static Socket left, right;

    @BeforeClass
    public static void connect() throws Exception
    {
        wave = new NordeToTCP(null, null, false);
        left = new Socket("localhost", NordeTo.LEFT_NEIGHBOR_PORT);
        right = new Socket("localhost", NordeTo.RIGHT_NEIGHBOR_PORT);
        // Limits each read to 10 s, so a message that is never sent on fails the read instead of
        // blocking the test.
        right.setSoTimeout(10000);
    }

    @Test
    public void waveFromAnotherSystemRunsAndGoesOnWhileOwnRunsNothing() throws Exception
    {
        List<Integer> frames = Waves.record(wave);
        byte[] message = Waves.ownMessage();
        left.getOutputStream().write(message);
        // A message naming this machine reports no frames.
        assertEquals(Collections.emptyList(), Waves.untilQuiet(frames));

        // Raises one byte of the copied address, so the message names another system.
        message[4]++;
        left.getOutputStream().write(message);
        assertArrayEquals(message, readFromRight());
        assertEquals(Waves.steps(true, 1), Waves.untilQuiet(frames));
    }

    @Test
    public void ownWaveGoesOnWhenPropagatingForever() throws Exception
    {
        List<Integer> frames = Waves.record(wave);
        byte[] message = Waves.ownMessage();
        // Without this, the machine's own message would stop here rather than go on to the right.
        wave.setPropagateForever(true);
        left.getOutputStream().write(message);
        assertArrayEquals(message, readFromRight());
        // Cleared before waiting, so the single wave reported is not followed by another.
        wave.setPropagateForever(false);
        assertEquals(Waves.steps(true, 1), Waves.untilQuiet(frames));
    }

    @Test
    public void neighborThatClosesIsLetGoAndMayConnectAgain() throws Exception
    {
        com.sun.management.OperatingSystemMXBean process =
            (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        left.close();
        Thread.sleep(500);
        long cpuTime = process.getProcessCpuTime();
        Thread.sleep(1000);
        // Less than 0.5 s of process CPU in one second shows the closed connection is not being
        // polled in a busy loop.
        assertTrue(process.getProcessCpuTime() - cpuTime < 500000000L);

        // Replaces the shared left socket, so later tests write through the new connection.
        left = new Socket("localhost", NordeTo.LEFT_NEIGHBOR_PORT);
        byte[] message = Waves.ownMessage();
        message[4]++;
        left.getOutputStream().write(message);
        assertArrayEquals(message, readFromRight());
    }

    private static byte[] readFromRight() throws IOException
    {
        // readFully returns only once exactly MAXIMUM_MESSAGE_LENGTH bytes have come, so one call
        // reads one whole message.
        byte[] message = new byte[NordeTo.MAXIMUM_MESSAGE_LENGTH];
        new DataInputStream(right.getInputStream()).readFully(message);
        return message;
    }
}
