package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.EmailMessage;
import com.elrorio.inet.mft.management.client.gui.panels.EmailServiceConfigPanel;
import com.elrorio.inet.smtp.SslSmtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.FileOutputStream;
import java.io.PrintStream;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

/**
 * Sends an e-mail through an SMTP server (plain, SSL or STARTTLS). With a public
 * encryption key the body goes PGP-encrypted (and signed, with a signing key); with
 * only a signing key the body goes with its PGP signature after it.
 */
public class SendEmailAction extends PGPEmailAction {

    public static final String PLAIN = EmailServiceConfigPanel.connectionTypes[0];
    public static final String SSL = EmailServiceConfigPanel.connectionTypes[1];
    public static final String START_TLS = EmailServiceConfigPanel.connectionTypes[2];
    private static final int PLAIN_MODE = 2;

    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor("hostname", true),
        new PropertyDescriptor("port", false, new IntegerField(25, 1, 65535, 1)),
        new PropertyDescriptor("connectionType", false, new ChoiceField(new String[] { PLAIN, SSL, START_TLS })),
        new PropertyDescriptor("username", false),
        new PropertyDescriptor("password", false, new PasswordField()),
        new PropertyDescriptor("from", true),
        new PropertyDescriptor("to", true),
        new PropertyDescriptor("subject", false),
        new PropertyDescriptor("body", false, new MemoField()),
        new PropertyDescriptor("publicEncryptionKey", false, new ChoiceField(true)),
        new PropertyDescriptor("privateSigningKey", false, new ChoiceField(true)),
        new PropertyDescriptor("debugFile", false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    private String hostname;
    private int port = 25;
    private String connectionType = PLAIN;
    private String username;
    private String password;
    private String from;
    private String to;
    private String subject;
    private String body;
    private String publicEncryptionKey;
    private String privateSigningKey;
    private String debugFile;

    public String getDescription() {
        return "Send e-mail";
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPublicEncryptionKey() {
        return publicEncryptionKey;
    }

    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }

    public String getPrivateSigningKey() {
        return privateSigningKey;
    }

    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    public String getDebugFile() {
        return debugFile;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    @Override
    protected void execute() throws Exception {
        EmailMessage message = new EmailMessage();
        message.setFrom(from);
        message.setReplyTo(from);
        message.setTo(to);
        message.setSubject(subject != null ? subject : "");
        message.setBody(protect(body != null ? body : ""));

        PrintStream debugStream = StringTools.isValidString(debugFile)
            ? new PrintStream(new FileOutputStream(debugFile, true)) : null;
        SslSmtpClient client = new SslSmtpClient(hostname, port);
        client.setMode(getMode());
        if (debugStream != null) {
            client.setLogStream(debugStream);
        }
        try {
            client.connect();
            try {
                if (StringTools.isValidString(username)) {
                    client.login(username, password);
                }
                client.sendMessage(message);
            } finally {
                client.disconnect();
            }
        } finally {
            IOTools.close(debugStream);
        }
    }

    /**
     * @return the client's mode for the connection type: SSL from the start, STARTTLS, or plain
     */
    int getMode() {
        if (SSL.equalsIgnoreCase(connectionType)) return SslSmtpClient.MODE_DIRECT;
        if (START_TLS.equalsIgnoreCase(connectionType)) return SslSmtpClient.MODE_STARTTLS;
        return PLAIN_MODE;
    }

    private String protect(String text) throws Exception {
        PGPPublicKey encryptionKey = findEncryptionKey(publicEncryptionKey);
        PGPSecretKey signingKey = findSigningKey(privateSigningKey);
        if (encryptionKey == null && signingKey == null) {
            return text;
        }
        PGPPrivateKey privateKey = signingKey != null ? signingKey.extractPrivateKey(PASSWORD, "BC") : null;
        String signer = signingKey != null ? getUserId(signingKey.getPublicKey()) : "";
        byte[] data = text.getBytes(CHARSET);
        if (encryptionKey != null) {
            return new String(FACTORY.createEncrypter(encryptionKey, privateKey, signer, true, false, true)
                .encrypt(data), CHARSET);
        }
        return text + "\r\n\r\n" + new String(FACTORY.createSigner(privateKey, signer).process(data, true), CHARSET);
    }
}
