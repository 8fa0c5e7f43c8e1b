/*
 * Stores a minimum as an offset to the SeekBar's 0-based progress, so values and the maximum are
 * moved by the offset in both directions.
 */
package tw.com.pelnovan.IPCamViewer.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

// SeekBar whose value range is shifted by an offset so it can start at a minimum other than 0
public class Slider extends SeekBar {
	
	public Slider(Context context) {
		super(context);
	}

	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stays 0 unless setMinimumValue is called, whichever constructor is used.
	 */
	private int offset;
    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        offset = 0;
    }

    public synchronized int getMinimumValue(){
       return offset ;
    }

    public synchronized void setMinimumValue(int val) {
        // Uses the old offset first so the maximum stays the same; e.g. range 0..10,
        // setMinimumValue(2) sets max 8 and offset 2, giving 2..10.
        super.setMax(getMaximumValue()-val);
        offset = val;
    }
    public synchronized int getMaximumValue() {
        return offset+super.getMax() ;
    }
    public synchronized void setMaximumValue(int val) {
       super.setMax(val - offset);
    }

    public synchronized int getValue()  {
        return super.getProgress() + offset;
    }
    /**
     * setValue(5) with offset 2 stores progress 3.
     */
    public synchronized void setValue(int progress) {
        super.setProgress(progress-offset) ;
    }
}
