/*
 * Holds one image's path, name and date. Items are equal when their paths match, compared
 * null-safely by TextUtils so two null paths match, whatever their names or dates; another type
 * falls back to identity.
 */
package altitude.li.altitude.multi_image_selector.model;

import android.text.TextUtils;

/**
 * 一个图片实体类
 */
public class ImageItem {
    public String path;//图片的路径
    public String name;//图片的名字
    public long date; //图片的时间

    public ImageItem(String path, String name, long date) {
        this.path = path;
        this.name = name;
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual;
        try {
            ImageItem other = (ImageItem) o;
            isEqual = TextUtils.equals(this.path,other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
            isEqual=super.equals(o);
        }
        return isEqual;
    }
}
