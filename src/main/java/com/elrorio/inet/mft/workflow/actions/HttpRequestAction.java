package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.MemoField;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an HTTP GET or POST request; the action fails unless the server answers 2xx.
 * The answer's body can be kept in a file.
 */
public class HttpRequestAction extends AbstractAction {

    public static final String GET = "GET";
    public static final String POST = "POST";

    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor("url", true),
        new PropertyDescriptor("method", false, new ChoiceField(new String[] { GET, POST })),
        new PropertyDescriptor("body", false, new MemoField()),
        new PropertyDescriptor("responseFile", false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    private String url;
    private String method = GET;
    private String body;
    private String responseFile;

    public String getDescription() {
        return "Send HTTP request";
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getResponseFile() {
        return responseFile;
    }

    public void setResponseFile(String responseFile) {
        this.responseFile = responseFile;
    }

    @Override
    protected void execute() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            boolean post = POST.equalsIgnoreCase(method);
            connection.setRequestMethod(post ? POST : GET);
            if (post) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write((body != null ? body : "").getBytes("UTF-8"));
                } finally {
                    IOTools.close(out);
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new Exception(url + ": " + status + ' ' + connection.getResponseMessage());
            }
            if (StringTools.isValidString(responseFile)) {
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(responseFile);
                try {
                    IOTools.copy(in, out);
                } finally {
                    IOTools.close(out);
                    IOTools.close(in);
                }
            }
            resultMessage = url + ": " + status;
        } finally {
            connection.disconnect();
        }
    }
}
