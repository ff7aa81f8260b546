// Stand-in for Tencent AAI's audio cache: pcm file (16 kHz mono 16-bit) and its wav copy.
package com.tencent.aai.audio.utils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class WavCache {
    public static DataOutputStream creatPmcFileByPath(String dir, String name) {
        try {
            Path file = Files.createDirectories(Path.of(dir)).resolve(name);
            return new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void savePcmData(DataOutputStream out, short[] data, int length) {
        try {
            for (int i = 0; out != null && i < length; i++) {
                out.writeShort(Short.reverseBytes(data[i]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void closeDataOutputStream(DataOutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // x.pcm -> x.wav beside it
    public static void makePCMFileToWAVFile(String dir, String name) {
        try {
            byte[] pcm = Files.readAllBytes(Path.of(dir, name));
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                    .put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
            Path wav = Path.of(dir, name.replaceFirst("\\.pcm$", "") + ".wav");
            Files.write(wav, header.array());
            Files.write(wav, pcm, StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
