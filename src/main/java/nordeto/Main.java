package nordeto;

import java.awt.EventQueue;

import javax.swing.JOptionPane;

/**
 * This is the main class for the whole program
 */
public class Main
{
    /**
     * A set of possible types to send.
     */
    private enum SocketType
    {
        TCP, UDP
    }

    /**
     * Program entry point.  Parameters can be specified on the command line
     * or through the GUI.
     * 
     * First, this method reads the mode (TCP or UDP) that the program should
     * use to transfer the messages, from the command line or else from the
     * GUI.  After that, this method uses a different GUI to read the rest of
     * the parameters.
     * 
     * The parameters are set in the following order:
     * 1.  socketType
     * 2.  leftNeighbor
     * 3.  rightNeighbor
     * 4.  isSingleSystem
     * 
     * @param args    the command line arguments
     */
    public static void main(String args[])
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    // If an argument is given, treat it as the mode
                    // (TCP or UDP) that the application should use.
                    // Otherwise let the user select the mode in the GUI.
                    // The single system option is only offered when no
                    // arguments are given.
                    SocketType socketType;
                    if (args.length > 0)
                        socketType = SocketType.valueOf(args[0]);
                    else
                    {
                        // Allow the user to select the wave socket type.
                        int choice = JOptionPane.showOptionDialog(null,
                            "Socket Type", "Choose Socket Type",
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.QUESTION_MESSAGE, null,
                            SocketType.values(), null);
                        if (choice < 0)
                            System.exit(0);
                        socketType = SocketType.values()[choice];
                    }
                    
                    // Use the parameters dialog to select the parameters
                    // for the wave.
                    ParametersDialog parametersDialog =
                        new ParametersDialog(null, true, args.length == 0);
                    parametersDialog.requestParameters();
                    
                    NordeTo wave;
                    switch (socketType)
                    {
                        case UDP:
                            wave = new NordeToUDP(parametersDialog.
                                getLeftNeighbor(), parametersDialog.
                                getRightNeighbor(), parametersDialog.
                                isSingleSystem());
                            break;
                        default:
                            wave = new NordeToTCP(parametersDialog.
                                getLeftNeighbor(), parametersDialog.
                                getRightNeighbor(), parametersDialog.
                                isSingleSystem());
                            break;
                    }
                    // Show the main GUI where the user starts waves.
                    new MainFrame(wave).setVisible(true);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    System.exit(1);
                }
            }
        });
    }
}
