package nordeto;

/**
 * Call into the Main method and explicitly specify to use UDP.
 */
public class UDPDemo
{
    public static void main(String args[])
    {
        Main.main(new String[] { "UDP" });
    }
}
