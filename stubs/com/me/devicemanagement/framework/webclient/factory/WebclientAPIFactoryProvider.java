// Stand-in for the host's web-client API factory (only the form file API is used).
package com.me.devicemanagement.framework.webclient.factory;

public class WebclientAPIFactoryProvider {

    private static final FormFileAPI FORM_FILE_API = new FormFileAPI();

    public static FormFileAPI getFormFileAPI() {
        return FORM_FILE_API;
    }
}
