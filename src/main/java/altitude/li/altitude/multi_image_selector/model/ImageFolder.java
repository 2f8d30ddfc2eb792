/*
 * Holds an image folder's path, name, cover image and image list as public fields. Folders are
 * equal when their names match, whatever their paths; an argument of another type falls back to
 * identity.
 */
package altitude.li.altitude.multi_image_selector.model;

import android.text.TextUtils;

import java.util.List;

/**
 * 图片文件夹
 */
public class ImageFolder {


    public String path;//文件夹路径
    public ImageItem cover;//当前该文件夹封面图片
    public String name;//文件夹的名称
    public List<ImageItem> images;//图片list

    @Override
    public boolean equals(Object o) {
        boolean isEqual;
        try {
            ImageFolder other = (ImageFolder) o;
            isEqual = TextUtils.equals(other.name,name);
        } catch (ClassCastException e) {
            e.printStackTrace();
            isEqual=super.equals(o);
        }
        return isEqual;
    }
}
