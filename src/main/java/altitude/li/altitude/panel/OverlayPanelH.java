package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 16: its art with the altitude text wartwe16 on it.
 */
public class OverlayPanelH extends FrameLayout {

    public OverlayPanelH(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_16, this);
    }
}
