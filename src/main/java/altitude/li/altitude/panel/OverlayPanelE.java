package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 13: its art with the altitude text wartwe13 on it.
 */
public class OverlayPanelE extends FrameLayout {

    public OverlayPanelE(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_13, this);
    }
}
