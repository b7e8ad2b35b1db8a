package nordeto;

import java.util.Observer;

/**
 * This interface defines the basic properties common to all NordeTo
 * classes. Well, it defines at least the common methods and the common
 * constants.
 */
public interface NordeTo
{
    public void doWave(boolean leftToRight, byte[] message);
    public void setPropagateForever(boolean propagateForever);
    public void addObserver(Observer o);
    
    // How many steps makes up the whole wave
    public final int NUMBER_OF_STEPS = 13;
    // How much time each step of the wave should take up
    public final int TIME_PER_STEP = 200;
    // The relative position of the wave where a wave starting
    // propagates a signal to the neighbor system
    public final int STEPS_BEFORE_SIGNALLING_NEIGHBOR = 7;
    // One character for the command byte and 16 for the IP address
    public final int MAXIMUM_MESSAGE_LENGTH = 17;
    
    // Listen at two separate ports.  If there's only one local IP
    // address, they can't both listen on the same port, so use
    // different port numbers
    public final int LEFT_NEIGHBOR_PORT = 42420;
    public final int RIGHT_NEIGHBOR_PORT = 42421;
}
