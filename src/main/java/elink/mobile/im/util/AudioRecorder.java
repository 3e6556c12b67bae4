/*
 * Records microphone audio into an AMR narrow-band file under StoragePaths.voicePath. The
 * constructor fixes the output path. start() checks external storage, creates the parent
 * directory, then configures and starts the single MediaRecorder. stop() ends the recording and
 * releases that recorder, so an instance records only once.
 */
package elink.mobile.im.util;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    final MediaRecorder recorder = new MediaRecorder();
    final String filePath;
    /**
     * 8000 Hz is the sampling rate that AMR narrow-band encodes at.
     */
    private static int sampleRate = 8000;

    /**
     * @param path file  path
     */
    public AudioRecorder(String path) {
        // For example, "msg1" becomes voicePath + "/msg1.amr". A name that already contains a dot
        // anywhere gets no extension added.
        filePath = resolvePath(path);
    }

    /**
     * Starts a new recording.
     *
     * @throws IOException if the SD card is not mounted or the directory cannot be created
     */
    public void start() throws IOException {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException("SD Card is not mounted,It is  " + state + ".");
        }
        File directory = new File(filePath).getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Path to file could not be created");
        }
        // MediaRecorder needs this order: source, then output format, then encoder and output
        // file, and prepare() before start().
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioSamplingRate(sampleRate);
        recorder.setOutputFile(filePath);
        recorder.prepare();
        recorder.start();
    }

    /**
     * Stops a recording that has been previously started.
     */
    public void stop() throws IOException {
        try {
            recorder.stop();
        } finally {
            // The recorder is released even when stop() throws, and afterwards it cannot be used
            // again.
            recorder.release();
        }
    }

    public String getFilePath() {
        return filePath;
    }
    public double getMaxAmplitude() {
        if (recorder != null) {
            return recorder.getMaxAmplitude();
        } else {
            return 0;
        }
    }
    private String resolvePath(String file){
        if(!file.startsWith("/")){
            file="/"+file;
        }
        if(!file.contains(".") ){
            file+=".amr";
        }
        // sdcard/dir
        return StoragePaths.voicePath+file;

    }
}
