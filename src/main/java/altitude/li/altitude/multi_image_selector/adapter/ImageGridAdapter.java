/*
 * Fills a grid with square cells, each an equal share of the screen width, optionally led by a
 * camera cell. With the camera cell at position 0, every image sits one position later, so
 * getCount, getItem and getItemViewType all apply the same one-cell offset and must change
 * together. setData replaces the image list and redraws the grid. Image cells decode their file at
 * a reduced sample size that keeps the bitmap at least as large as a cell, then show it
 * centre-cropped.
 */
package altitude.li.altitude.multi_image_selector.adapter;

import altitude.li.altitude.multi_image_selector.model.ImageItem;
import altitude.li.altitude.multi_image_selector.view.SquareFrameLayout;
import altitude.li.altitude.multi_image_selector.view.SquaredImageView;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pauloq.altitude.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片Adapter: square cells in a grid of the given column count. While the camera cell is shown
 * it is position 0 and the images start at position 1.
 */
public class ImageGridAdapter extends BaseAdapter {

    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_NORMAL = 1;

    private final Context context;
    private final boolean showCamera;
    private final int itemSize;
    private List<ImageItem> images = new ArrayList<>();

    public ImageGridAdapter(Context context, boolean showCamera, int column) {
        this.context = context;
        this.showCamera = showCamera;
        // Integer division of the screen width by the column count: a 1080-pixel-wide screen with
        // 3 columns gives 360-pixel cells; column must not be zero.
        this.itemSize = context.getResources().getDisplayMetrics().widthPixels / column;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setData(List<ImageItem> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // With two view types, the list recycles camera cells only into camera positions and image
        // cells only into image positions, which is what lets getView cast convertView without
        // checking its type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public ImageItem getItem(int position) {
        if (showCamera) {
            // The camera cell has no item, so position 0 gives null and position n gives the image
            // at n - 1.
            return position == 0 ? null : images.get(position - 1);
        }
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The camera cell's content never changes, so a recycled one is returned untouched and
        // only a new one is built.
        if (getItemViewType(position) == TYPE_CAMERA) {
            if (convertView == null) {
                SquareFrameLayout cell = new SquareFrameLayout(context);
                cell.setBackgroundResource(R.color.colorbj);
                TextView word = new TextView(context);
                word.setText(R.string.mis_camera);
                word.setTextColor(Color.WHITE);
                cell.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                convertView = cell;
            }
            return convertView;
        }
        // Here convertView can only come from an image position, so it is either null or a
        // SquaredImageView.
        SquaredImageView imageView = (SquaredImageView) convertView;
        if (imageView == null) {
            imageView = new SquaredImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Decoded at a power-of-two fraction no smaller than the cell.
        String path = getItem(position).path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills outWidth and outHeight with the image's dimensions without
        // allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while halving once more would still leave both sides at least a
        // cell wide: a 4000×3000 photo with 360-pixel cells goes 1, 2, 4, 8, then stops because
        // 4000/16 = 250 is under 360, and decodes at 500×375.
        while (options.outWidth / (options.inSampleSize * 2) >= itemSize
                && options.outHeight / (options.inSampleSize * 2) >= itemSize) {
            options.inSampleSize *= 2;
        }
        // The second pass decodes the real pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
        return imageView;
    }
}
