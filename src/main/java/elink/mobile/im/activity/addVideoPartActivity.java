/*
 * Only shows the activity_add_video_part layout and adds no behaviour of its own.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.os.Bundle;

public class addVideoPartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video_part);
    }

}
