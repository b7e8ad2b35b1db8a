package nordeto;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Waves in both directions, and propagating forever, on a single system,
 * its own left and right neighbor: a wave reports its 13 frames in order,
 * is sent on, comes back over the connection and, with propagate-forever
 * set, runs again; once that is cleared the own message stops.  Each
 * subclass is one transport, and gets a JVM of its own.
 */
public abstract class SingleSystemWaveTest
{
    private static NordeTo wave;

    abstract NordeTo createSingleSystem(InetAddress localhost) throws Exception;

    @Before
    public void createOnce() throws Exception
    {
        if (wave == null)
            wave = createSingleSystem(InetAddress.getByName("localhost"));
    }

    @Test
    public void leftToRightWaveRunsDownAndComesBack() throws Exception
    {
        assertWaveComesBackOnce(true);
    }

    @Test
    public void rightToLeftWaveRunsUpAndComesBack() throws Exception
    {
        assertWaveComesBackOnce(false);
    }

    private void assertWaveComesBackOnce(boolean leftToRight) throws Exception
    {
        List<Integer> frames = Waves.record(wave);
        wave.setPropagateForever(true);
        wave.doWave(leftToRight, null);
        assertEquals(Waves.steps(leftToRight, 2), Waves.untilQuiet(frames));
    }
}
