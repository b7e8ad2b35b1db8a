package nordeto;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Observable;

/**
 * This class implements the NordeTo interface using UDP.
 */
public class NordeToUDP extends Observable implements NordeTo
{
    // We have a datagram socket for the left and the right side and we have
    // a datagram packet for each of the sockets that we'll use for asynchronous
    // sending and receiving.
    private DatagramSocket leftNeighborSocket, rightNeighborSocket;
    private DatagramPacket sendLeftPacket, sendRightPacket,
        receiveFromLeftPacket, receiveFromRightPacket;
    private volatile boolean propagateForever;
    // The message this system sends when a wave starts here
    private byte[] waveStartedHereMessage;

    /**
     * At least one of the parameters may be null, signifying that this system
     * is the last one on that end.
     */
    public NordeToUDP(InetAddress leftNeighbor, InetAddress rightNeighbor,
        boolean isSingleSystem)
        throws SocketException, UnknownHostException
    {
        // Create the message to signify that the wave has traveled all the
        // way around the system.  It's the command byte plus the IP address
        // where the wave originated.
        byte[] thisNodesIP = InetAddress.getLocalHost().getAddress();
        waveStartedHereMessage = new byte[MAXIMUM_MESSAGE_LENGTH];
        waveStartedHereMessage[0] = 'W';
        for (int i = 0; i < thisNodesIP.length; i++)
            waveStartedHereMessage[i + 1] = thisNodesIP[i];
        
        // Create the sockets to listen for each of the neighbor systems
        leftNeighborSocket = new DatagramSocket(LEFT_NEIGHBOR_PORT);
        rightNeighborSocket = new DatagramSocket(RIGHT_NEIGHBOR_PORT);
        
        // Create the packets to send packets to the left neighbor and the
        // right neighbor.  A packet to the left goes to the neighbor's
        // right-side port and vice versa.
        sendLeftPacket = new DatagramPacket(new byte[MAXIMUM_MESSAGE_LENGTH],
            MAXIMUM_MESSAGE_LENGTH, leftNeighbor, RIGHT_NEIGHBOR_PORT);
        sendRightPacket = new DatagramPacket(new byte[MAXIMUM_MESSAGE_LENGTH],
            MAXIMUM_MESSAGE_LENGTH, rightNeighbor, LEFT_NEIGHBOR_PORT);
        
        // Create the packets for receiving incoming datagrams.
        receiveFromLeftPacket = 
            new DatagramPacket(new byte[MAXIMUM_MESSAGE_LENGTH],
            MAXIMUM_MESSAGE_LENGTH);
        receiveFromRightPacket = 
            new DatagramPacket(new byte[MAXIMUM_MESSAGE_LENGTH],
            MAXIMUM_MESSAGE_LENGTH);
        
        // Spawn the threads that listen for incoming datagrams from each of the
        // sockets we just created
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
        DatagramSocket propagateSocket = (leftToRight) ? rightNeighborSocket :
            leftNeighborSocket;
        DatagramPacket propagatePacket = (leftToRight) ? sendRightPacket :
            sendLeftPacket;
        for (int i = 0; i < NUMBER_OF_STEPS; i++)
        {
            // Report the current position of the wave, from 0 to 12,
            // counting down when the wave travels left to right.
            setChanged();
            notifyObservers(new Integer((leftToRight) ? (NUMBER_OF_STEPS - i - 1) : i));
            
            // Part way through the wave, signal to the neighbor system to start
            // their wave.  But don't send a message if we have no neighbor.
            if (i == STEPS_BEFORE_SIGNALLING_NEIGHBOR)
                try
                {
                    if (propagatePacket.getAddress() != null)
                        if (messageReceived == null)
                        {
                            // When sending the packet, we must first tell it
                            // what to send and what length to send
                            propagatePacket.setData(waveStartedHereMessage);
                            propagatePacket.setLength(waveStartedHereMessage.length);
                            propagateSocket.send(propagatePacket);
                        } else
                        {
                            propagatePacket.setData(messageReceived);
                            propagatePacket.setLength(messageReceived.length);
                            propagateSocket.send(propagatePacket);
                        }
                } catch (IOException e)
                {
                    System.err.println("Exception on send to " + ((leftToRight) ?
                        "right" : "left") + ": " + e);
                    System.exit(1);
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
     * This runs in both the left and the right listening thread.
     * After receiving a datagram, the thread remembers the sender as the
     * neighbor on that side and starts a wave here, unless the datagram is
     * the one this system sent out and the wave should not propagate forever.
     */
    private void listenForMessages(boolean fromLeft)
    {
        // Determine which instance variables we're using for this thread
        DatagramPacket receivePacket = (fromLeft) ? receiveFromLeftPacket :
            receiveFromRightPacket;
        while (true)
        {
            DatagramSocket receiveSocket = (fromLeft) ? leftNeighborSocket :
                rightNeighborSocket;
            try
            {
                receiveSocket.receive(receivePacket);
                // See where the datagram is from so we can reply to that system
                // if necessary
                InetAddress messageCameFrom = receivePacket.getAddress();
                if (fromLeft)
                    sendLeftPacket.setAddress(messageCameFrom);
                else
                    sendRightPacket.setAddress(messageCameFrom);
                
                // Start a wave here if the datagram did NOT originate here,
                // or if the wave should propagate forever
                if (!Arrays.equals(receivePacket.getData(), waveStartedHereMessage) ||
                    propagateForever)
                    doWave(fromLeft, receivePacket.getData());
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
}
