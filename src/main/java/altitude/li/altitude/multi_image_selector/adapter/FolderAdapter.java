/*
 * Feeds a list view one plain text row per folder, showing the folder's name and its image count
 * in brackets; setData swaps in a whole new list and asks the view to redraw, and getView reuses
 * any row the list hands back.
 */
package altitude.li.altitude.multi_image_selector.adapter;

import altitude.li.altitude.multi_image_selector.model.ImageFolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹Adapter: one row per folder, its name and image count.
 */
public class FolderAdapter extends BaseAdapter {

    private final Context context;
    private List<ImageFolder> folders = new ArrayList<>();

    public FolderAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller's list is kept as given rather than copied, and it must not be null because
     * getCount calls size on it.
     */
    public void setData(List<ImageFolder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public ImageFolder getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row can be cast to TextView because this adapter creates no other kind of
        // row.
        TextView row = convertView == null ? new TextView(context) : (TextView) convertView;
        ImageFolder folder = getItem(position);
        row.setText(folder.name + " (" + folder.images.size() + ")");
        return row;
    }
}
