package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 4: its art with the altitude text wartwe4 on it.
 */
public class OverlayPanelR extends FrameLayout {

    public OverlayPanelR(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_4, this);
    }
}
