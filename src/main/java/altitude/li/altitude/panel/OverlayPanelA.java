package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 1: its art with the altitude text wartwe1 on it.
 */
public class OverlayPanelA extends FrameLayout {

    public OverlayPanelA(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_1, this);
    }
}
