/*
 * Wraps a native SWT Scale in a fill-layout composite and forwards every IProgressBar call to it
 * unchanged. The caller's style goes to the inner scale, not to the composite.
 */
package norrotor.widgets.common;

import norrotor.widgets.Utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;

/**
 * This is a scale item.
 */
public class SWTScale extends Composite implements IProgressBar, ILayoutFunctions {
    private Scale progressBar;

    public SWTScale(Composite parent, int style) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        progressBar = new Scale(this, style);
        // Focus is disabled on the inner scale, which is the control that would otherwise take
        // keyboard focus.
        Utils.disableFocus(progressBar);
    }

    public int getMaximum() {
        return progressBar.getMaximum();
    }

    public int getMinimum() {
        return progressBar.getMinimum();
    }

    public int getPageIncrement() {
        return progressBar.getPageIncrement();
    }

    public void setMaximum(int maximum) {
        progressBar.setMaximum(maximum);
    }

    public void setMinimum(int minimum) {
        progressBar.setMinimum(minimum);
    }

    public void setPageIncrement(int increment) {
        progressBar.setPageIncrement(increment);
    }

    public void setSelection(int value) {
        progressBar.setSelection(value);
    }

    @Override
    public int getSelection() {
        return progressBar.getSelection();
    }

    @Override
    public void addSelectionListener(Listener listener) {
        // Attached to the inner Scale, so an event's widget field is that Scale, not this
        // composite.
        progressBar.addListener(SWT.Selection, listener);
    }
}
