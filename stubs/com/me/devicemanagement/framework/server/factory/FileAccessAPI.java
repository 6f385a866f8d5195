// Stand-in for the host's file access API (only the copy is used).
package com.me.devicemanagement.framework.server.factory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileAccessAPI {

    /** Copies src to dest, creating the folder dest goes into. */
    public void copyFileWithResponse(String src, String dest) throws IOException {
        File destFile = new File(dest);
        destFile.getAbsoluteFile().getParentFile().mkdirs();
        Files.copy(new File(src).toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
