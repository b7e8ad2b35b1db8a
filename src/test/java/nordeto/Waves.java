package nordeto;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers for the tests: record what a wave reports, make the start message
 * of this machine, and reach the private parts of a form.
 */
class Waves
{
    /**
     * Records every frame that the wave reports from now on.  As soon as a
     * second wave begins, propagate-forever is cleared on the transport, so
     * that the own message stops when it comes back again.
     */
    static List<Integer> record(NordeTo wave)
    {
        List<Integer> frames = Collections.synchronizedList(new ArrayList<Integer>());
        wave.addObserver((o, step) ->
        {
            frames.add((Integer) step);
            if (frames.size() == NordeTo.NUMBER_OF_STEPS + 1)
                wave.setPropagateForever(false);
        });
        return frames;
    }

    /**
     * Waits until no frame has come for 1.5 s, longer than any pause within
     * or between waves, or until three waves have run, and returns the frames
     * so far.
     */
    static List<Integer> untilQuiet(List<Integer> frames) throws InterruptedException
    {
        int seen;
        do
        {
            seen = frames.size();
            Thread.sleep(1500);
        } while (frames.size() != seen && seen < 3 * NordeTo.NUMBER_OF_STEPS);
        return new ArrayList<Integer>(frames);
    }

    /**
     * The frames of the given number of waves in one direction.
     */
    static List<Integer> steps(boolean leftToRight, int waves)
    {
        List<Integer> frames = new ArrayList<Integer>();
        for (int i = 0; i < waves * NordeTo.NUMBER_OF_STEPS; i++)
        {
            int step = i % NordeTo.NUMBER_OF_STEPS;
            frames.add(leftToRight ? NordeTo.NUMBER_OF_STEPS - 1 - step : step);
        }
        return frames;
    }

    /**
     * The message a wave started on this machine carries: 'W' and the
     * machine's address.
     */
    static byte[] ownMessage() throws UnknownHostException
    {
        byte[] message = new byte[NordeTo.MAXIMUM_MESSAGE_LENGTH];
        byte[] address = InetAddress.getLocalHost().getAddress();
        message[0] = 'W';
        System.arraycopy(address, 0, message, 1, address.length);
        return message;
    }

    static Object field(Object owner, String name)
    {
        try
        {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }
}
