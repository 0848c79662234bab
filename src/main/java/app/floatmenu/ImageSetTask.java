/*
 * Runnable that MenuItem.downloadBitmap posts to the ImageView, so the decoded bitmap is set from
 * the view's message queue.
 */
package app.floatmenu;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ImageSetTask
  implements Runnable
{
  final ImageView imageView;
  final Bitmap bitmap;
  
  ImageSetTask(MenuItem paramMenuItem, ImageView paramImageView, Bitmap paramBitmap)
  {
    imageView = paramImageView;
    bitmap = paramBitmap;
  }
  
  public void run()
  {
    imageView.setImageBitmap(bitmap);
  }
}
