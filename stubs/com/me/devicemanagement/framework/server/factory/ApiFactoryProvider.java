// Stand-in for the host's server API factory (only the file access API is used).
package com.me.devicemanagement.framework.server.factory;

public class ApiFactoryProvider {

    private static final FileAccessAPI FILE_ACCESS_API = new FileAccessAPI();

    public static FileAccessAPI getFileAccessAPI() {
        return FILE_ACCESS_API;
    }
}
