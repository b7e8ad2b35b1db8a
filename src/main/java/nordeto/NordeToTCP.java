package nordeto;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Observable;

/**
 * This class implements the NordeTo interface using TCP for the
 * message transmissions.
 */
public class NordeToTCP extends Observable implements NordeTo
{
    // We have a Socket for the connection to the left system and the connection
    // to the right system.
    private Socket leftNeighborSocket, rightNeighborSocket;
    private ServerSocket leftServerSocket, rightServerSocket;
    private volatile boolean propagateForever;

    /**
     * At least one of the parameters may be null, signifying that this system
     * is the last one on that end.
     */
    public NordeToTCP(InetAddress leftNeighbor, InetAddress rightNeighbor,
        boolean isSingleSystem)
        throws IOException
    {
        // Open both listening ports before connecting to anyone, since a
        // neighbor may be this very system.
        leftServerSocket = new ServerSocket(LEFT_NEIGHBOR_PORT);
        rightServerSocket = new ServerSocket(RIGHT_NEIGHBOR_PORT);
        
        // Spawn the threads that listen for incoming neighbor connections.
        new Thread()
        {
            public void run()
            {
                listenForConnections(true);
            }
        }.start();
        
        new Thread()
        {
            public void run()
            {
                listenForConnections(false);
            }
        }.start();
        
        // Each node creates its own message to signify that the wave
        // has traveled all the way around the system.  It's the command
        // byte plus the IP address where the wave originated.
        byte[] thisNodesIP = InetAddress.getLocalHost().getAddress();
        waveStartedHereMessage = new byte[MAXIMUM_MESSAGE_LENGTH];
        waveStartedHereMessage[0] = 'W';
        for (int i = 0; i < thisNodesIP.length; i++)
            waveStartedHereMessage[i + 1] = thisNodesIP[i];
        
        // Connect to each of the neighbor systems.  A connection to the left
        // neighbor goes to its right-side port and vice versa.  In a single
        // system test only the left connection is made.
        if (leftNeighbor != null)
            leftNeighborSocket = new Socket(leftNeighbor, RIGHT_NEIGHBOR_PORT);
        if (rightNeighbor != null && !isSingleSystem)
            rightNeighborSocket = new Socket(rightNeighbor, LEFT_NEIGHBOR_PORT);
        
        // Spawn the threads that listen for care packages from each of the
        // connections we just made
        new Thread()
        {
            public void run()
            {
                listenForMessages(true);
            }
        }.start();
        
        new Thread()
        {
            public void run()
            {
                listenForMessages(false);
            }
        }.start();
    }

    /**
     * Propagate a wave starting from here.
     */
    public synchronized void doWave(boolean leftToRight, byte[] messageReceived)
    {
        for (int i = 0; i < NUMBER_OF_STEPS; i++)
        {
            // Report the current position of the wave, from 0 to 12,
            // counting down when the wave travels left to right.
            setChanged();
            notifyObservers(new Integer((leftToRight) ? (NUMBER_OF_STEPS - i - 1) : i));
            
            // Part way through the wave, signal to the neighbor system to start
            // their wave
            if (i == STEPS_BEFORE_SIGNALLING_NEIGHBOR)
            {
                Socket propagateSocket = (leftToRight) ? rightNeighborSocket :
                    leftNeighborSocket;
                try
                {
                    if (propagateSocket != null)
                        if (messageReceived == null)
                            propagateSocket.getOutputStream().write(waveStartedHereMessage);
                        else
                            propagateSocket.getOutputStream().write(messageReceived);
                } catch (IOException e)
                {
                    System.err.println("Exception on send to " + ((leftToRight) ?
                        "right" : "left") + ": " + e);
                    System.exit(1);
                }
            }
            // Take break between steps
            try
            {
                Thread.sleep(TIME_PER_STEP);
            } catch (InterruptedException e)
            {}
        }
    }

    /**
     * This method runs in either the left or the right listening thread.
     * That thread just waits for incoming connections and stores them in
     * the proper socket.  Whenever a connection is stored, it wakes up the
     * threads waiting for a socket to listen on.
     */
    private void listenForConnections(boolean fromLeft)
    {
        ServerSocket serverSocket = fromLeft ? leftServerSocket :
            rightServerSocket;
        try
        {
            while (true)
            {
                Socket connectionSocket = serverSocket.accept();
                synchronized (this)
                {
                    if (fromLeft)
                        leftNeighborSocket = connectionSocket;
                    else
                        rightNeighborSocket = connectionSocket;
                    notifyAll();
                }
            }
        } catch (IOException e)
        {
            System.err.println("Exception on server listen: " + e);
            System.exit(1);
        }
    }
    
    /**
     * This runs in both the left and the right neighbor listening thread.
     * After receiving a message the thread will start a wave here, unless
     * the message is the one this system sent out and the wave should not
     * propagate forever.
     */
    private void listenForMessages(boolean fromLeft)
    {
        byte[] messageBuffer = new byte[MAXIMUM_MESSAGE_LENGTH];
        while (true)
        {
            // If the socket isn't set, wait until a connection is stored
            Socket receiveSocket = fromLeft ? leftNeighborSocket : rightNeighborSocket;
            try
            {
                while (receiveSocket == null)
                {
                    synchronized (this)
                    {
                        try
                        {
                            // Check again under the lock, so a connection
                            // stored since the read above isn't missed
                            if ((fromLeft ? leftNeighborSocket : rightNeighborSocket) == null)
                                wait();
                            receiveSocket = fromLeft ? leftNeighborSocket : rightNeighborSocket;
                        } catch (InterruptedException e)
                        {}
                    }
                }
                int messageLength = receiveSocket.getInputStream().read(messageBuffer);
                if (messageLength > 0)
                {
                    if (!Arrays.equals(messageBuffer, waveStartedHereMessage) ||
                        propagateForever)
                    {
                        doWave(fromLeft, messageBuffer);
                    }
                }
                // The neighbor closed the connection: let it go, and wait
                // for the neighbor to connect again
                else if (messageLength < 0)
                {
                    synchronized (this)
                    {
                        if (receiveSocket == leftNeighborSocket)
                            leftNeighborSocket = null;
                        if (receiveSocket == rightNeighborSocket)
                            rightNeighborSocket = null;
                    }
                    receiveSocket.close();
                }
            } catch (IOException e)
            {
                System.err.println("Exception on receive from " + (fromLeft ?
                    "left" : "right") + ": " + e);
                System.exit(1);
            }
        }
    }
    
    /**
     * If this is true, then the wave will keep propagating around the
     * system until the user closes the application.  If it is false,
     * then the wave will stop once the origin of the wave is reached.
     */
    public void setPropagateForever(boolean propagateForever)
    {
        this.propagateForever = propagateForever;
    }
    
    // Messages identifying a connection from the left or the right side.
    private static final byte[] LEFT_CONNECT_MESSAGE = new byte[] { 'L' },
        RIGHT_CONNECT_MESSAGE = new byte[] { 'R' };
    private static byte[] waveStartedHereMessage;
}
