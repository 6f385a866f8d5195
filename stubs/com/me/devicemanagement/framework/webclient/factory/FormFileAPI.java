// Stand-in for the host's API for files uploaded with a multipart form: each file part is saved to a temporary file.
package com.me.devicemanagement.framework.webclient.factory;

import com.adventnet.iam.security.UploadedFileItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

public class FormFileAPI {

    /** The file of the part with that name, or null when there is no such file part. */
    public File getUploadedFile(HttpServletRequest request, String name) throws IOException, ServletException {
        Part part = request.getPart(name);
        return part == null || part.getSubmittedFileName() == null ? null : save(part);
    }

    /** Field name to uploaded file, for the parts that carry a file name. */
    public Map<String, UploadedFileItem> getAllUploadedFileItem(HttpServletRequest request) throws IOException, ServletException {
        Map<String, UploadedFileItem> items = new HashMap<>();
        for (Part part : request.getParts()) {
            if (part.getSubmittedFileName() != null) {
                items.put(part.getName(), new UploadedFileItem(part.getName(), save(part)));
            }
        }
        return items;
    }

    private File save(Part part) throws IOException {
        File file = File.createTempFile("upload", ".tmp");
        try (InputStream in = part.getInputStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }
}
