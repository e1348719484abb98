package com.syneno.function.gallery.utils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileStreamFactory {

    
    public static SkippingFileInputStream open(FileDescriptor fd) throws IOException {
        if (fd == null) {
            throw new FileNotFoundException("error FileDescriptor");
        }
        return new SkippingFileInputStream(fd);
    }
}
