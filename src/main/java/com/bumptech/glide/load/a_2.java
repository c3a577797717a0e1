/*
 * Asks a list of ImageHeaderParser objects, in list order, for an image's type or its orientation.
 * The image can come from an InputStream, a ByteBuffer or a ParcelFileDescriptorRewinder. Each
 * public method wraps its source in a small reader callback that runs one parser and then rewinds
 * the source, so every parser reads from the start. The two private loops stop at the first parser
 * that returns a known answer. An empty list, or a list where no parser knows the answer, gives
 * ImageType.UNKNOWN or -1.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import com.bumptech.glide.util.ByteBufferUtil;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class a_2 {

    /**
     * Runs one parser against the source the callback captured. It must leave that source rewound,
     * even when the parser throws.
     */
    private interface TypeReader {
        ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Orientation counterpart of TypeReader; -1 from a parser means it found no orientation, and
     * the loop then moves on to the next parser.
     */
    private interface OrientationReader {
        int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    public static int getOrientation(List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool) throws IOException {
        // A null stream gives -1 straight away, and no parser is called.
        if (is == null) {
            return -1;
        }
        InputStream toRestore = is;
        // Each parser must be able to go back to the start with reset(), so a stream without mark
        // support is wrapped in a RecyclableBufferedInputStream backed by byteArrayPool.
        if (!toRestore.markSupported()) {
            toRestore = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // The mark is set before any parser reads. By the InputStream contract, reset() is only
        // guaranteed to work if a parser reads at most 5242880 bytes.
        toRestore.mark(5242880);
        // A final copy is needed because the anonymous reader captures the stream.
        final InputStream toRestore2 = toRestore;
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(toRestore2, byteArrayPool);
                } finally {
                    // The reset runs in finally, so a parser that throws still leaves the stream
                    // at the mark before the exception goes on to the caller.
                    toRestore2.reset();
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> parsers, final ByteBuffer buffer, final ArrayPool byteArrayPool) throws IOException {
        if (buffer == null) {
            return -1;
        }
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(buffer, byteArrayPool);
                } finally {
                    // The buffer is rewound in finally, so the next parser and the caller see it
                    // from the start.
                    ByteBufferUtil.rewind(buffer);
                }
            }
        });
    }

    /**
     * There is no null check here, so rewinder must not be null. Each parser gets a new buffered
     * stream opened over the rewound descriptor.
     */
    public static int getOrientation(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                int i;
                RecyclableBufferedInputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    i = parser.getOrientation(is, byteArrayPool);
                } catch (Throwable th) {
                    if (is != null) {
                        is.release();
                    }
                    rewinder.rewindAndGet();
                    throw th;
                }
                is.release();
                // Rewind the descriptor so the next parser starts at the beginning
                rewinder.rewindAndGet();
                return i;
            }
        });
    }

    /**
     * Returns the first value other than -1, and later parsers are not called. Example: with
     * parsers [A, B], A returns -1 and B returns 6, so the result is 6 and the source has been
     * rewound after each call.
     */
    private static int getOrientationInternal(List<ImageHeaderParser> parsers, OrientationReader callback) throws IOException {
        int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int orientation = callback.getOrientationAndRewind(parser);
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        InputStream toRestore = is;
        if (!toRestore.markSupported()) {
            toRestore = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        toRestore.mark(5242880);
        final InputStream toRestore2 = toRestore;
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(toRestore2);
                } finally {
                    toRestore2.reset();
                }
            }
        });
    }

    /**
     * Unlike the other two overloads, this one takes no ArrayPool, because getType(ByteBuffer)
     * needs only the buffer.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(buffer);
                } finally {
                    ByteBufferUtil.rewind(buffer);
                }
            }
        });
    }

    /**
     * Same loop as getOrientationInternal, with UNKNOWN in place of -1: the first known type wins.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> parsers, TypeReader callback) throws IOException {
        int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = callback.getTypeAndRewind(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Matches the descriptor-based getOrientation: a new stream for each parser, released and
     * rewound on both the normal path and the error path.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                ImageHeaderParser.ImageType result;
                RecyclableBufferedInputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    result = parser.getType(is);
                } catch (Throwable th) {
                    if (is != null) {
                        is.release();
                    }
                    rewinder.rewindAndGet();
                    throw th;
                }
                is.release();
                // Rewind the descriptor so the next parser starts at the beginning
                rewinder.rewindAndGet();
                return result;
            }
        });
    }
}
