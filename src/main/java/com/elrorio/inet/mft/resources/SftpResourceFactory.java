package com.elrorio.inet.mft.resources;

import com.elrorio.RemoteFileSystem;
import com.elrorio.WrappedSession;
import com.elrorio.inet.mft.common.KeyPairEvent;
import com.elrorio.inet.config.HostSettings;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SftpResourceFactory implements CreateResourceRequest$Handler {

  private final EventContext context;
  private final Logger logger;

  public SftpResourceFactory(EventContext context) {
    Assert.notNull(context);
    this.context = context;
    logger = Logger.getLogger(LOGGING_MESSAGES[0]);
    this.context.bind(CreateResourceRequest.class, this);
  }

  public void handle(CreateResourceRequest request) {
    ResourceDescriptor descriptor = request.getDescriptor();

    if (!(descriptor instanceof SftpResourceDescriptor)) {
      return;
    }

    RemoteFileSystem client = null;

    try {
      client = getFileTransfer((SftpResourceDescriptor) descriptor);
      client.connect();
      request.setResource(new FileTransferResource(descriptor, client));
    } catch (Throwable e) {
      logger.log(Level.WARNING, LOGGING_MESSAGES[1], e);
      closeLogging(client);
      request.setError(new CreateResourceRequest$CreationException(e));
    }
  }

  private RemoteFileSystem getFileTransfer(SftpResourceDescriptor fileSource) throws Exception {
    HostSettings securityProvider = new HostSettings(fileSource.getHost(),
                                                                     fileSource.getPort(),
                                                                     fileSource.getUsername(),
                                                                     fileSource.getPassword());

    if (StringTools.isValidString(fileSource.getKey())) {
      securityProvider.setKeyPair(getKeyPair(fileSource.getKey()));
    }

    WrappedSession fileTransfer = new WrappedSession(securityProvider);
    fileTransfer.setTimeout((int) fileSource.getTimeout());

    setupLogging(fileTransfer, fileSource);
    return fileTransfer;
  }

  private KeyPair getKeyPair(String alias) throws HandleException {
    KeyPairEvent populated = new KeyPairEvent(context, alias).dispatch();
    return new KeyPair(populated.getCertificates()[0].getPublicKey(), populated.getPrivateKey());
  }

  private synchronized void setupLogging(RemoteFileSystem fileTransfer, SftpResourceDescriptor fileSource) {

    String logDirectory = fileSource.getLogDirectory();

    if (!StringTools.isValidString(logDirectory)) {
      fileTransfer.setLogStream(new PrintStream(new NullOutputStream()));
      fileTransfer.setDebug(false);
      return;
    }

    try {
      File dir = createDirectory(logDirectory);
      File logFile = File.createTempFile(fileSource.getHost() + "", LOGGING_MESSAGES[4], dir);
      fileTransfer.setLogStream(new PrintStream(new FileOutputStream(logFile)));
      fileTransfer.setDebug(true);
    } catch (Throwable e) {
      logger.log(Level.WARNING, LOGGING_MESSAGES[5], e);
    }
  }

  private void closeLogging(RemoteFileSystem client) {
    if (client == null || client.getLogStream() == null) {
      return;
    }
    IOTools.close(client.getLogStream());
  }


  private File createDirectory(String path) {
    File dir = new File(path);
    if (!dir.exists()) {
      Assert.isTrue(dir.mkdirs() || dir.exists(), LOGGING_MESSAGES[3]);
      if (ReverseProxyUpdatedEvent.directoryCheckMode == 0) return dir;
    }
    Assert.isTrue(dir.isDirectory(), LOGGING_MESSAGES[2]);
    return dir;
  }

  private static final String[] LOGGING_MESSAGES = {
          de(""),
          de(""),
          de(""),
          de(""),
          de(""),
          de(""),

  };

  // decodes an obfuscated string constant
  private static String de(String t){
    char[] c=t.toCharArray();
    if(c.length==1)c[0]=(char)(c[0]^114);
    for(int i=0;i<c.length;i++)c[i]=(char)(c[i]^"#\u0007E]r".charAt(i%5));
    return new String(c).intern();
  }
}
