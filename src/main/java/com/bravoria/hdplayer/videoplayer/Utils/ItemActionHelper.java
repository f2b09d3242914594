package com.bravoria.hdplayer.videoplayer.Utils;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.bravoria.hdplayer.videoplayer.model.MediaItem;
import com.bravoria.hdplayer.videoplayer.storage.FileAccess;

import org.jcodec.codecs.aac.AACDecoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.AudioBuffer;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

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
        if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        File folder = video.getParentFile();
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
                    mp3.delete();
                    message = "Can't convert this video to MP3.";
                }
                final String text = message;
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
        SeekableByteChannel input = NIOUtils.readableChannel(video);
        OutputStream output = new FileOutputStream(mp3);
        try {
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(input);
            if (demuxer.getAudioTracks().isEmpty()) {
                throw new IOException("The video has no sound track");
            }
            DemuxerTrack track = demuxer.getAudioTracks().get(0);
            AACDecoder decoder = new AACDecoder(track.getMeta().getCodecPrivate());
            ByteBuffer pcm = ByteBuffer.allocate(1 << 16);
            byte[] mp3Buffer = new byte[Lame.LAME_MAXMP3BUFFER];
            Lame lame = null;
            LameGlobalFlags flags = null;
            Packet packet;
            while ((packet = track.nextFrame()) != null) {
                pcm.clear();
                AudioBuffer decoded = decoder.decodeFrame(packet.getData(), pcm);
                AudioFormat format = decoded.getFormat();
                if (lame == null) {
                    lame = newLame();
                    flags = lame.lame_init();
                    flags.num_channels = Math.min(format.getChannels(), 2);
                    flags.in_samplerate = format.getSampleRate();
                    flags.write_id3tag_automatic = false;
                    lame.lame_init_params(flags);
                }
                // 16-bit samples, channels interleaved; LAME takes them as the high half of an int
                ByteBuffer data = decoded.getData().order(format.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
                int channels = format.getChannels();
                int samples = data.remaining() / 2 / channels;
                int[] left = new int[samples];
                int[] right = new int[samples];
                for (int i = 0; i < samples; i++) {
                    int index = data.position() + i * channels * 2;
                    left[i] = data.getShort(index) << 16;
                    right[i] = channels > 1 ? data.getShort(index + 2) << 16 : left[i];
                }
                output.write(mp3Buffer, 0, lame.lame_encode_buffer_int(flags, left, right, samples, mp3Buffer, 0, mp3Buffer.length));
            }
            if (lame == null) {
                throw new IOException("The sound track is empty");
            }
            output.write(mp3Buffer, 0, lame.lame_encode_flush(flags, mp3Buffer, 0, mp3Buffer.length));
            lame.lame_close(flags);
        } finally {
            output.close();
            input.close();
        }
    }

    /**
     * The encoder with its parts joined up, as jump3r's own LameEncoder does it (that class needs
     * javax.sound, which Android lacks).
     */
    private static Lame newLame() {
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
