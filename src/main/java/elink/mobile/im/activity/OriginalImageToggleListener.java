/*
 * Toggles whether the preview sends the original image. Each click flips host.sending and mirrors
 * the new value on the checkbox. When sending turns on, the label gains the file's size in
 * parentheses. That size is worked out once from the file under cameraPath and cached in tempName,
 * so later clicks reuse it.
 */
package elink.mobile.im.activity;

import android.view.View;

import java.io.File;
import java.text.DecimalFormat;

import elink.mobile.im.util.StoragePaths;

class OriginalImageToggleListener implements View.OnClickListener
{
    final PreviewPictureActivity host;

    OriginalImageToggleListener(PreviewPictureActivity activity)
    {
        this.host = activity;
    }

    public void onClick(View v)
    {
        host.sending = !host.sending;
        if(!host.sending)
        {
            host.checkBox.setChecked(host.sending);
            // Turning the option off restores the plain label without a size, but the cached
            // tempName is kept for the next time it is turned on.
            host.checkBox.setText(" \u539F\u56FE");
        } else
        {
            host.checkBox.setChecked(host.sending);
            // An empty tempName means no size has been cached yet. If the file does not exist,
            // tempName stays empty and the label text is left unchanged.
            if("".equals(host.tempName))
            {
                File f = new File((new StringBuilder()).append(StoragePaths.cameraPath).append(host.imageName).toString());
                if(f.exists())
                {
                    double size = f.length();
                    // Sizes use 1024-based units with two decimals: 1,572,864 bytes shows as
                    // 1.50MB, 2,048 bytes as 2.00KB, and 500 bytes as 500.00B.
                    if(size >= 1024D * 1024D)
                        host.tempName = (new StringBuilder()).append(new DecimalFormat("0.00").format(size / (1024D * 1024D))).append("MB").toString();
                    else
                    if(size >= 1024D)
                        host.tempName = (new StringBuilder()).append(new DecimalFormat("0.00").format(size / 1024D)).append("KB").toString();
                    else
                        host.tempName = (new StringBuilder()).append(new DecimalFormat("0.00").format(size)).append("B").toString();
                    host.checkBox.setText((new StringBuilder()).append(" \u539F\u56FE(").append(host.tempName).append(")").toString());
                }
            } else
            {
                host.checkBox.setText((new StringBuilder()).append(" \u539F\u56FE(").append(host.tempName).append(")").toString());
            }
        }
    }
}
