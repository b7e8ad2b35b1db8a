package nordeto;

import java.net.InetAddress;

/**
 * Waves in both directions, and propagating forever, over UDP.
 */
public class NordeToUDPTest extends SingleSystemWaveTest
{
    NordeTo createSingleSystem(InetAddress localhost) throws Exception
    {
        return new NordeToUDP(localhost, localhost, true);
    }
}
