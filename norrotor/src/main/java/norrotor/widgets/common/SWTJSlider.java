/*
 * Wraps a Swing JSlider in an SWT composite through an AWT bridge frame, so callers can use it
 * through the same IProgressBar calls as a native scale. Setters change the slider with event
 * forwarding turned off. The slider's change events otherwise go back to the SWT display thread as
 * SWT Selection events whose widget is this composite.
 */
package norrotor.widgets.common;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.JApplet;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * This class is used to display a Swing slider embedded in an SWT composite.
 */
public class SWTJSlider extends Composite implements IProgressBar, ILayoutFunctions {
    private Frame frame;
    private JApplet applet;
    private JSlider slider;
    /**
     * Volatile because the setters write it on the SWT side while the Swing change listener reads
     * and resets it.
     */
    private volatile boolean enableEvents = true;

    /**
     * Constructor
     * @param parent The parent composite
     * @param style The style flags
     */
    public SWTJSlider(Composite parent, int style) {
        // EMBEDDED is needed before SWT_AWT.new_Frame can host an AWT frame inside this composite.
        super(parent, style | SWT.EMBEDDED | SWT.NO_BACKGROUND);
        RowLayout layout = new RowLayout();
        layout.marginBottom = 12;
        layout.marginTop = 12;
        setLayout(layout);

        // Runs before the JSlider is built, so the slider picks up the system look and feel; this
        // changes the look and feel for the whole Swing process.
        setLookAndFeel();

        frame = SWT_AWT.new_Frame(this);
        applet = new JApplet();
        frame.add(applet);

        Container container = applet.getContentPane();
        slider = new JSlider();

        // Copies the composite's RGB into an AWT colour so the Swing slider blends with the SWT
        // background around it.
        Color color = getBackground();
        slider.setBackground(new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));

        container.add(slider);

    }

    @Override
    public void addSelectionListener(Listener listener) {
        // Goes through the overridden addListener, so the listener is attached to the Swing slider
        // rather than to the composite.
        addListener(SWT.Selection, listener);
    }

    @Override
    public void setSelection(int value) {
        // Setters clear the flag while they change the slider, so the change event they cause on
        // this thread is swallowed; a setter that changes nothing leaves no event to swallow.
        enableEvents = false;
        slider.setValue(value);
        enableEvents = true;
    }

    @Override
    public int getSelection() {
        return slider.getValue();
    }

    @Override
    public void setMinimum(int minimum) {
        enableEvents = false;
        slider.setMinimum(minimum);
        enableEvents = true;
    }

    @Override
    public int getMinimum() {
        return slider.getMinimum();
    }

    @Override
    public void setMaximum(int maximum) {
        enableEvents = false;
        slider.setMaximum(maximum);
        enableEvents = true;
    }

    @Override
    public int getMaximum() {
        return slider.getMaximum();
    }

    @Override
    public void setPageIncrement(int increment) {
        enableEvents = false;
        // The page increment is kept as the slider's major tick spacing, and the getter reads the
        // same property back.
        slider.setMajorTickSpacing(increment);
        enableEvents = true;
    }

    @Override
    public int getPageIncrement() {
        return slider.getMajorTickSpacing();
    }

    @Override
    public void addListener(int eventType, final Listener listener) {
        // Only Selection is bridged to Swing change events; other types stay ordinary SWT
        // listeners.
        if (eventType == SWT.Selection)
            slider.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent event) {
                    if (enableEvents)
                        getDisplay().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                Event e = new Event();
                                e.widget = SWTJSlider.this;
                                listener.handleEvent(e);
                            }
                        });
                    else
                        enableEvents = true;
                }
            });
        else
            super.addListener(eventType, listener);
    }

    private static void setLookAndFeel() {
        // Any failure to set the look and feel is ignored, and the slider keeps the default one.
        try {
            // Set System LookAndFeel
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }
    }
}
