package nordeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Image;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window and its wave display, over UDP on a single system.
 */
public class MainFrameTest
{
    private static NordeTo wave;
    private MainFrame frame;
    private WaveDisplay display;

    @BeforeClass
    public static void createWave() throws Exception
    {
        InetAddress localhost = InetAddress.getByName("localhost");
        wave = new NordeToUDP(localhost, localhost, true);
    }

    @Test(timeout = 60000)
    public void displayShowsTheFrameEachStepNames() throws Exception
    {
        // Each display waits for its 13 frames to load; one that misses the
        // loader's notify never comes back.
        for (int i = 0; i < 20; i++)
            new WaveDisplay(wave);

        // Observable tells the newest observer first, so this one, added
        // before the display, hears each step after the display has.
        List<Boolean> showsStep = new ArrayList<Boolean>();
        wave.addObserver((o, step) -> showsStep.add(Waves.field(display, "currentImage")
            == ((Image[]) Waves.field(display, "images"))[(Integer) step]));
        display = new WaveDisplay(wave);
        wave.doWave(true, null);
        assertEquals(Collections.nCopies(NordeTo.NUMBER_OF_STEPS, true), showsStep);
    }

    @Test(timeout = 60000)
    public void mainFrameOpensWithItsDisplayAndItsForeverBoxReachesTheTransport()
        throws Exception
    {
        EventQueue.invokeAndWait(() ->
        {
            frame = new MainFrame(wave);
            frame.setVisible(true);
        });
        JPanel wavePanel = (JPanel) Waves.field(frame, "wavePanel");
        assertTrue(wavePanel.isShowing() && wavePanel.getComponent(0) instanceof WaveDisplay);

        // The recorder clears propagate-forever on the transport once the
        // wave has come back; the box stays ticked.
        List<Integer> frames = Waves.record(wave);
        EventQueue.invokeAndWait(() ->
        {
            ((JCheckBox) Waves.field(frame, "propagateForeverCheckbox")).doClick();
            ((JButton) Waves.field(frame, "leftToRightButton")).doClick();
        });
        assertEquals(Waves.steps(true, 2), Waves.untilQuiet(frames));
        EventQueue.invokeAndWait(frame::dispose);
    }
}
