/*
 * Carries a menu item, target view, theme flag and picture URL onto a background thread. There,
 * run passes them to MenuItem.downloadBitmap.
 */
package app.floatmenu;

import android.widget.ImageView;

class ImageLoadTask
  implements Runnable
{
  final MenuItem menuItem;
  final ImageView imageView;
  final boolean isDark;
  final String url;
  
  ImageLoadTask(MenuItem paramMenuItem, ImageView paramImageView, boolean paramBoolean, String paramString)
  {
    menuItem = paramMenuItem;
    imageView = paramImageView;
    isDark = paramBoolean;
    url = paramString;
  }
  
  public void run()
  {
    menuItem.downloadBitmap(imageView, isDark, url);
  }
}
