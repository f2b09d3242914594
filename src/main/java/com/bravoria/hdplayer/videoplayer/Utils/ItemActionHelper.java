/*
 * Extracts the sound of an MP4 video and writes it as an MP3 file. convertToMp3 picks the output
 * file and runs convert on a new thread, then shows the result on the UI thread. convert reads the
 * first AAC track with the jaad MP4 parser and decodes each frame into the shared Frame receiver.
 * It turns the samples into ints for LAME and streams the encoded bytes to the file. newLame
 * builds the jump3r encoder that convert drives.
 */
package com.bravoria.hdplayer.videoplayer.Utils;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.bravoria.hdplayer.videoplayer.model.MediaItem;
import com.bravoria.hdplayer.videoplayer.storage.FileAccess;

import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.Receiver;
import net.sourceforge.jaad.mp4.MP4Container;
import net.sourceforge.jaad.mp4.MP4InputStream;
import net.sourceforge.jaad.mp4.api.AudioTrack;
import net.sourceforge.jaad.mp4.api.Track;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.Parse;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Saves a video's sound as an MP3 file.
 */
public final class ItemActionHelper {

    private final AppCompatActivity activity;

    public ItemActionHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Saves the video's sound as "<name>.mp3" beside the video, or in the app's own folder when
     * the video's folder can't be written. Runs off the main thread and shows the path when done.
     */
    public void convertToMp3(MediaItem item) {
        final File video = new File(item.path);
        String name = video.getName();
        // The extension is cut only when a dot comes after the first character, so "clip.v1.mp4"
        // gives "clip.v1" and ".hidden" stays whole.
        if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        File folder = video.getParentFile();
        // The video's folder is used only when a probe file in it counts as writable through
        // FileAccess; otherwise the app's external files folder is used.
        if (folder == null || !FileAccess.isWritable(new File(folder, "DummyFile"))) {
            folder = activity.getExternalFilesDir(null);
        }
        final File mp3 = new File(folder, name + ".mp3");

        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    convert(video, mp3);
                    message = "MP3 saved at " + mp3.getPath();
                } catch (Exception e) {
                    // A failed conversion deletes the partly written MP3 so no broken file is
                    // left. Any exception, including a video with no AAC track, ends up here.
                    mp3.delete();
                    message = "Can't convert this video to MP3.";
                }
                final String text = message;
                // The Toast must be shown on the UI thread, while this code runs on the worker
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Decodes the first AAC sound track of an MP4 video and encodes it as MP3 (LAME defaults,
     * same sample rate, mono or stereo).
     */
    public static void convert(File video, File mp3) throws IOException {
        // a skip past the file's end (no MP4) ends with an error; the parser would otherwise skip for ever
        RandomAccessFile input = new RandomAccessFile(video, "r") {
            @Override
            public int skipBytes(int count) throws IOException {
                if (count > 0 && getFilePointer() >= length()) {
                    throw new EOFException();
                }
                return super.skipBytes(count);
            }
        };
        OutputStream output = new FileOutputStream(mp3);
        try {
            // Only AAC tracks are listed, so a video whose sound uses another codec fails as if it
            // had no sound.
            List<Track> tracks = new MP4Container(MP4InputStream.open(input)).getMovie().getTracks(AudioTrack.AudioCodec.AAC);
            if (tracks.isEmpty()) {
                throw new IOException("The video has no sound track");
            }
            Track track = tracks.get(0);
            Decoder decoder = Decoder.create(track.getDecoderSpecificInfo().getData());
            // A single Frame is reused; each decodeFrame call overwrites it through accept.
            Frame decoded = new Frame();
            byte[] mp3Buffer = new byte[Lame.LAME_MAXMP3BUFFER];
            Lame lame = null;
            LameGlobalFlags flags = null;
            while (track.hasMoreFrames()) {
                decoder.decodeFrame(track.readNextFrame().getData(), decoded);
                // The encoder is set up on the first decoded frame, because the channel count and
                // sample rate are known only then. More than two channels are cut to two: the
                // first two are encoded and the rest are dropped.
                if (lame == null) {
                    lame = newLame();
                    flags = lame.lame_init();
                    flags.num_channels = Math.min(decoded.channels.size(), 2);
                    flags.in_samplerate = decoded.sampleRate;
                    flags.write_id3tag_automatic = false;
                    lame.lame_init_params(flags);
                }
                // samples in 16-bit scale, one array per channel; LAME takes them as the high half of an int
                int samples = decoded.samples;
                int[] left = new int[samples];
                int[] right = new int[samples];
                for (int i = 0; i < samples; i++) {
                    left[i] = toInt(decoded.channels.get(0)[i]);
                    // A mono track is sent as two equal channels, since the encoder call always
                    // takes a left and a right array.
                    right[i] = decoded.channels.size() > 1 ? toInt(decoded.channels.get(1)[i]) : left[i];
                }
                // The encoder may keep samples buffered and return 0 bytes for a frame; these come
                // out later, and the final flush writes the rest.
                output.write(mp3Buffer, 0, lame.lame_encode_buffer_int(flags, left, right, samples, mp3Buffer, 0, mp3Buffer.length));
            }
            // If the loop never ran, no encoder exists and there is nothing to flush, so this case
            // is reported as an error.
            if (lame == null) {
                throw new IOException("The sound track is empty");
            }
            output.write(mp3Buffer, 0, lame.lame_encode_flush(flags, mp3Buffer, 0, mp3Buffer.length));
            lame.lame_close(flags);
        } finally {
            // Both files are closed on success and on failure; the caller then deletes the output
            // if convert threw.
            output.close();
            input.close();
        }
    }

    private static int toInt(float sample) {
        // Clamps to the 16-bit range, then moves the value into the top 16 bits. For example,
        // 1000.7 becomes 1000 << 16 = 65536000, and -40000 clamps to -32768, which gives
        // Integer.MIN_VALUE.
        return (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)) << 16;
    }

    /** The frame that the decoder handed over last. */
    private static final class Frame implements Receiver {
        List<float[]> channels;
        int samples;
        int sampleRate;

        @Override
        public void accept(List<float[]> channels, int samples, int sampleRate) {
            this.channels = channels;
            this.samples = samples;
            this.sampleRate = sampleRate;
        }
    }

    /**
     * The encoder with its parts joined up, as jump3r's own LameEncoder does it (that class needs
     * javax.sound, which Android lacks).
     */
    private static Lame newLame() {
        // Each part gets references to the parts it calls through setModules; the encoder is used
        // only after convert runs lame_init and lame_init_params.
        Lame lame = new Lame();
        GainAnalysis gainAnalysis = new GainAnalysis();
        BitStream bitStream = new BitStream();
        Presets presets = new Presets();
        QuantizePVT quantizePVT = new QuantizePVT();
        Quantize quantize = new Quantize();
        VBRTag vbrTag = new VBRTag();
        Version version = new Version();
        ID3Tag id3Tag = new ID3Tag();
        Reservoir reservoir = new Reservoir();
        Takehiro takehiro = new Takehiro();
        Parse parse = new Parse();
        MPGLib mpgLib = new MPGLib();
        Interface mpgInterface = new Interface();
        Common common = new Common();
        lame.setModules(gainAnalysis, bitStream, presets, quantizePVT, quantize, vbrTag, version, id3Tag, mpgLib);
        bitStream.setModules(gainAnalysis, mpgLib, version, vbrTag);
        id3Tag.setModules(bitStream, version);
        presets.setModules(lame);
        quantize.setModules(bitStream, reservoir, quantizePVT, takehiro);
        quantizePVT.setModules(takehiro, reservoir, lame.enc.psy);
        reservoir.setModules(bitStream);
        takehiro.setModules(quantizePVT);
        vbrTag.setModules(lame, bitStream, version);
        parse.setModules(version, id3Tag, presets);
        mpgLib.setModules(mpgInterface, common);
        mpgInterface.setModules(vbrTag, common);
        return lame;
    }
}
