package nordeto;

import java.net.InetAddress;

/**
 * Jobs 3, 4 and 6 over UDP.
 */
public class NordeToUDPTest extends SingleSystemWaveTest
{
    NordeTo createSingleSystem(InetAddress localhost) throws Exception
    {
        return new NordeToUDP(localhost, localhost, true);
    }
}
