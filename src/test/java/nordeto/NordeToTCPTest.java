package nordeto;

import java.net.InetAddress;

/**
 * Waves in both directions, and propagating forever, over TCP.
 */
public class NordeToTCPTest extends SingleSystemWaveTest
{
    NordeTo createSingleSystem(InetAddress localhost) throws Exception
    {
        return new NordeToTCP(localhost, localhost, true);
    }
}
