/*
 * Drives ParametersDialog the way Main uses it. The dialog is built on the event thread,
 * requestParameters runs there in turn, and the test thread fills in fields and presses buttons
 * through invokeAndWait. Private fields are reached through Waves.field. A latch tells the test
 * when requestParameters has returned, after which the chosen neighbors can be read back.
 */
package nordeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The neighbors dialog, asked on the event thread as Main asks it.
 */
public class ParametersDialogTest
{
    private ParametersDialog dialog;
    /**
     * Counted down once requestParameters returns, which happens only after the dialog has been
     * answered.
     */
    private CountDownLatch answered = new CountDownLatch(1);

    @Before
    public void requestParameters() throws Exception
    {
        EventQueue.invokeAndWait(() -> dialog = new ParametersDialog(null, true, true));
        // Queued with invokeLater because requestParameters does not return while the dialog is
        // open; invokeAndWait here would block the test thread.
        EventQueue.invokeLater(() ->
        {
            dialog.requestParameters();
            answered.countDown();
        });
        waitUntilShowing(dialog);
    }

    @After
    public void dispose() throws Exception
    {
        // Runs even when a test fails, so no dialog is left open for the next test.
        EventQueue.invokeAndWait(dialog::dispose);
    }

    @Test
    public void unresolvableNameIsAskedAgainAndEmptyFieldMeansNoNeighbor() throws Exception
    {
        EventQueue.invokeAndWait(() ->
        {
            field("leftNeighborField").setText("[nowhere");
            ((JButton) Waves.field(dialog, "okButton")).doClick();
        });
        JOptionPane message = waitForMessage();
        // A name the resolver rejects brings up an error message that quotes the text typed.
        assertEquals("Incorrect format address or network problem [nowhere",
            message.getMessage());
        // Setting the value closes the option pane's dialog, just as pressing its button would.
        EventQueue.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));

        waitUntilShowing(dialog);
        EventQueue.invokeAndWait(() ->
        {
            field("leftNeighborField").setText("127.0.0.1");
            // Pressing Enter in the field is enough to accept the dialog. The right field is left
            // empty, so no right neighbor is set.
            field("leftNeighborField").postActionEvent();
        });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertEquals(InetAddress.getByName("127.0.0.1"), dialog.getLeftNeighbor());
        assertNull(dialog.getRightNeighbor());
    }

    @Test
    public void typedLocalhostOrSingleSystemBoxFillsAndLocksBothFields() throws Exception
    {
        JCheckBox singleSystem = (JCheckBox) Waves.field(dialog, "singleSystemCheckBox");
        EventQueue.invokeAndWait(() -> field("rightNeighborField").setText("localhost"));
        // An empty task lets any events queued by the text change run before the fields are
        // checked.
        EventQueue.invokeAndWait(() -> {});
        assertLocked();
        EventQueue.invokeAndWait(singleSystem::doClick);
        // Clearing the box unlocks the fields, and ticking it again locks them once more.
        assertTrue(field("leftNeighborField").isEditable());
        EventQueue.invokeAndWait(singleSystem::doClick);
        assertLocked();

        EventQueue.invokeAndWait(() -> ((JButton) Waves.field(dialog, "okButton")).doClick());
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertTrue(dialog.isSingleSystem());
        assertEquals(InetAddress.getByName("localhost"), dialog.getLeftNeighbor());
        assertEquals(dialog.getLeftNeighbor(), dialog.getRightNeighbor());
    }

    private JTextField field(String name)
    {
        return (JTextField) Waves.field(dialog, name);
    }

    private void assertLocked()
    {
        for (String name : new String[] { "leftNeighborField", "rightNeighborField" })
        {
            assertEquals("localhost", field(name).getText());
            assertFalse(field(name).isEditable());
        }
    }

    private static void waitUntilShowing(Window window) throws InterruptedException
    {
        // Polls rather than waits, since the window is shown by a task that is still pending on
        // the event thread.
        while (!window.isShowing())
            Thread.sleep(50);
    }

    private JOptionPane waitForMessage() throws InterruptedException
    {
        while (true)
        {
            // Any other showing JDialog is taken to be the message, and its JOptionPane sits first
            // in the content pane.
            for (Window window : Window.getWindows())
                if (window != dialog && window instanceof JDialog && window.isShowing())
                    return (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
            Thread.sleep(50);
        }
    }
}
