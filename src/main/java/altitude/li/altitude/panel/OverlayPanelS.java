package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 5: its art with the altitude text wartwe5 on it.
 */
public class OverlayPanelS extends FrameLayout {

    public OverlayPanelS(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_5, this);
    }
}
