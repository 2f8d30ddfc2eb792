package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 22: its art with the altitude text wartwe22 on it.
 */
public class OverlayPanelO extends FrameLayout {

    public OverlayPanelO(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_22, this);
    }
}
