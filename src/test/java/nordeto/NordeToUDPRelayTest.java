package nordeto;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Relaying over UDP, on a single system: its own start message runs nothing,
 * another system's runs here and is sent on.  That wave then circles this
 * system until the JVM ends, so this class holds one test.
 */
public class NordeToUDPRelayTest
{
    @Test
    public void waveFromAnotherSystemRunsAndGoesOnWhileOwnRunsNothing() throws Exception
    {
        InetAddress localhost = InetAddress.getByName("localhost");
        NordeTo wave = new NordeToUDP(localhost, localhost, true);
        List<Integer> frames = Waves.record(wave);
        DatagramSocket leftNeighbor = new DatagramSocket();
        byte[] message = Waves.ownMessage();
        leftNeighbor.send(new DatagramPacket(message, message.length,
            localhost, NordeTo.LEFT_NEIGHBOR_PORT));
        assertEquals(Collections.emptyList(), Waves.untilQuiet(frames));

        // Another system's address: the wave runs, is sent on to the right,
        // which is this system again, and runs once more.
        message[4]++;
        leftNeighbor.send(new DatagramPacket(message, message.length,
            localhost, NordeTo.LEFT_NEIGHBOR_PORT));
        Thread.sleep(2 * NordeTo.NUMBER_OF_STEPS * NordeTo.TIME_PER_STEP + 1000);
        assertEquals(Waves.steps(true, 2),
            new ArrayList<Integer>(frames).subList(0, 2 * NordeTo.NUMBER_OF_STEPS));
    }
}
