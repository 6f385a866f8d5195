// Stand-in for the host's uploaded form file: the form field name and the saved file.
package com.adventnet.iam.security;

import java.io.File;

public class UploadedFileItem {

    private final String fieldName;
    private final File uploadedFile;

    public UploadedFileItem(String fieldName, File uploadedFile) {
        this.fieldName = fieldName;
        this.uploadedFile = uploadedFile;
    }

    public File getUploadedFile() {
        return uploadedFile;
    }

    public String getFieldName() {
        return fieldName;
    }
}
