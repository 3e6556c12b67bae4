/*
 * Handles taps in the ringtone list. It moves the mark in the adapter's selection array from the
 * old index to the tapped one, refreshes the list, then plays a preview. Row 0 plays the bundled
 * raw sound through a new SoundPool, row 1 plays the default notification sound, and rows from 2
 * up to the size of ringtoneNames play the matching RingtoneManager entry.
 */
package elink.mobile.im.activity;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import elink.mobile.im.R;

class RingtoneItemClickListener implements AdapterView.OnItemClickListener
{
    final RingtoneActivity host;

    RingtoneItemClickListener(RingtoneActivity activity)
    {
        this.host = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // The old index is cleared before selectedIndex is overwritten, which keeps a single row
        // marked as selected.
        host.adapter.selection[host.selectedIndex] = 0;
        host.selectedIndex = position;
        host.adapter.selection[host.selectedIndex] = 1;
        host.adapter.notifyDataSetChanged();
        if(position > 1 && position < host.ringtoneNames.size())
        {
            // The first two rows are not RingtoneManager entries, so indexes shift by two; for
            // example, row 5 plays ringtone 3.
            Ringtone ringtone = host.ringtoneManager.getRingtone(position - 2);
            ringtone.play();
        } else
        if(position == 0)
        {
            // Any earlier pool is released before a new one replaces it, so repeated taps on row 0
            // do not pile up pools.
            if(host.soundPool != null)
            {
                host.soundPool.release();
            }
            // One stream at a time, stream type 2 (AudioManager.STREAM_RING), and quality 0.
            host.soundPool = new SoundPool(1, 2, 0);
            host.volume = host.getSystemVolume(host);
            host.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
            {
                public void onLoadComplete(SoundPool pool, int sampleId, int status)
                {
                    // Plays the loaded sample at host.volume on both channels, waits 100 ms on
                    // this callback's thread, then starts it a second time.
                    int streamid = pool.play(sampleId, host.volume, host.volume, 1, 0, 1.0F);
                    pool.setVolume(streamid, host.volume, host.volume);
                    try
                    {
                        Thread.sleep(100L);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    pool.play(sampleId, host.volume, host.volume, 1, 0, 1.0F);
                }
            });
            // Playback happens in the load-complete callback rather than here, because a SoundPool
            // sample can only be played once its load has finished.
            host.soundId = host.soundPool.load(host, R.raw.system, 1);
        } else
        if(position == 1)
        {
            // Type 2 is RingtoneManager.TYPE_NOTIFICATION.
            Uri uri = RingtoneManager.getDefaultUri(2);
            Ringtone rt = RingtoneManager.getRingtone(host, uri);
            rt.play();
        }
    }
}
