package nordeto;

import java.net.InetAddress;

/**
 * Jobs 3, 4 and 6 over TCP.
 */
public class NordeToTCPTest extends SingleSystemWaveTest
{
    NordeTo createSingleSystem(InetAddress localhost) throws Exception
    {
        return new NordeToTCP(localhost, localhost, true);
    }
}
