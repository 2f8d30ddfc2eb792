/*
 * Fills a grid with one image per entry of the given drawable-id array, recycling item views
 * through a ViewHolder stored as each view's tag. getCount is the array length, while getItem and
 * getItemId return 0 for every position. The caller sets selectedPosition and calls
 * notifyDataSetChanged to mark a cell with the selector background.
 */
package altitude.li.altitude;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pauloq.altitude.R;

public class WatermarkAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private Integer[] images = null;
	/**
	 * -1 highlights nothing since positions start at 0; null would throw NullPointerException when
	 * unboxed for the comparison in getView.
	 */
	public Integer selectedPosition = -1;
	private int itemWidth = 50;
	private int itemHeight = 50;

	public WatermarkAdapter(Context context, Integer[] images) {
		this.context = context;
		this.images = images;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int i) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new view is inflated only when none is recycled; a recycled one already carries its
		// holder as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_my_gridview_item,null);
			holder.thumbnail = convertView.findViewById(R.id.imageview_thumbnail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// images[position] must be a valid drawable id or getDrawable throws
		// Resources.NotFoundException.
		holder.thumbnail.setImageDrawable(context.getResources().getDrawable(images[position]));
		if (selectedPosition == position) {
			holder.thumbnail.setBackgroundResource(R.drawable.selector_gridview_item);
		} else {
			holder.thumbnail.setBackgroundResource(R.drawable.selector_gridview_item);
			holder.thumbnail.setBackgroundResource(Color.TRANSPARENT);
		}
		return convertView;
	}

	 public static class ViewHolder {
	        public ImageView thumbnail;
	    }
}
