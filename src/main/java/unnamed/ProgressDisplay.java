package unnamed;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

/**
 * Shows a task's progress on a gauge and its status on a text item.
 */
public final class ProgressDisplay {
    private Gauge gauge;
    private StringItem status;

    public ProgressDisplay(final Gauge gauge, final StringItem status) {
        this.gauge = gauge;
        this.status = status;
    }

    public final void setStatus(final String text) {
        this.status.setText(text);
    }

    public final void setProgress(final int value, final int max) {
        this.gauge.setMaxValue(max);
        this.gauge.setValue(value);
    }

    /**
     * For example, 20 percent of a gauge whose maximum is 200 sets the value 40.
     */
    public final void setPercent(final int percent) {
        this.gauge.setValue(percent * this.gauge.getMaxValue() / 100);
    }

    public final void setLabelProgress(final String label, final int value, final int max) {
        this.gauge.setLabel(label);
        this.setProgress(value, max);
    }
}
