package com.syneno.function.gallery.utils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class SkippingFileInputStream extends FileInputStream {

    private int length;
    private long position;
    private long firstGap;
    private long secondGap;

    public SkippingFileInputStream(final FileDescriptor fd) throws IOException {
        super(fd);
        int len = super.available();
        length = len - 3;
        position = 0;

        super.skip(1);
       position++;

        firstGap = (position + length / 2);
        secondGap = (len - 1 );
    }

    
    public int read()
            throws IOException {
        if (position == firstGap
                || position == secondGap) {
            long p = super.skip(1);
            if (p > 0) {
                position += p;
            }
        }
        int i = super.read();

        if (i != -1) {
            position++;
        }
        return i;
    }

    
    public int read(byte[] data)
            throws IOException {
        return read(data, 0, data.length);
    }

    
    public int read(byte[] data, int offset, int len)
            throws IOException {
        int i = 0;
        if (position + len <= firstGap) {
            i = super.read(data, offset, len);
            position += i;
        } else if (position + len > firstGap
                && position + len < secondGap) {

            if (position <= firstGap) {
                int len1 = (int) (firstGap - position);
                i = super.read(data, offset, len1);
                super.skip(1);
                int j = super.read(data, offset + i, len - len1);
                position += i + 1 + j;
                i += j;
            } else {
                i = super.read(data, offset, len);
                position += i;
            }
        } else if (position <= firstGap) {
            i = super.read(data, offset, (int) (firstGap - position));
            position += i;
            super.skip(1);
            position++;
            int j = super.read(data, offset + i, (int) (secondGap - position));
            position += j;
            super.skip(1);
            position++;
            i += j;
        } else if (position > firstGap && position <= secondGap) {
            i = super.read(data, offset, (int) (secondGap - position));
            super.skip(1);
            position += (i + 1);
        } else {
            i = super.read(data, offset, len);
        }
        return i;
    }

    
    public void mark(int limit) {
        super.mark(limit);
    }

    
    public synchronized void reset() throws IOException {
        super.reset();
    }

    
    public long skip(long byteCount)
            throws IOException {
        long i = 0;
        if (position + byteCount <= firstGap) {
            i = super.skip(byteCount);
            position += i;
        } else if (position + byteCount > firstGap
                && position + byteCount < secondGap) {
            if (position <= firstGap) {
                long len1 = firstGap - position;
                i = super.skip(len1);
                super.skip(1);
                long j = super.skip(byteCount - len1);
                position += i + 1 + j;
                i += j;
            } else {
                i = super.skip(byteCount);
                position += i;
            }
        } else if (position <= firstGap) {
            i = super.skip(firstGap - position);
            position += i;
            super.skip(1);
            position++;
            long j = super.skip(secondGap - position);
            position += j;
            super.skip(1);
            position++;
            i += j;
        } else if (position > firstGap && position <= secondGap) {
            i = super.skip(secondGap - position);
            super.skip(1);
            position += (i + 1);
        } else {
            i = super.skip(byteCount);
        }

        return i;
    }

    
    public int available()
            throws IOException {
        int len;
        if (position <= firstGap) {
            len = super.available() - 2;
        } else if (position <= secondGap) {
            len = super.available() - 1;
        } else {
            len = super.available();
        }
        return len;
    }

}
