package com.elrorio.inet.mft.resources;

import com.elrorio.RemoteFileSystem;
import com.elrorio.WebdavFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebDavResourceFactory implements CreateResourceRequest$Handler {

  private final EventContext context;
  private final Logger logger;

  public WebDavResourceFactory(EventContext context) {
    Assert.notNull(context);
    this.context = context;
    logger = Logger.getLogger(LOGGING_MESSAGES[7]);
    this.context.bind(CreateResourceRequest.class, this);
  }

  public void handle(CreateResourceRequest request) {
    ResourceDescriptor descriptor = request.getDescriptor();

    if (!(descriptor instanceof WebDavResourceDescriptor)) {
      return;
    }

    WebdavFileStore client = null;

    try {
      client = getFileTransfer((WebDavResourceDescriptor) descriptor);
      client.connect();
      request.setResource(new WebDavTransferResource(descriptor, client));
    } catch (Throwable e) {
      logger.log(Level.WARNING, LOGGING_MESSAGES[0], e);
      closeLogging(client);
      request.setError(new CreateResourceRequest$CreationException(e));
    }
  }

  private WebdavFileStore getFileTransfer(WebDavResourceDescriptor fileSource) throws Exception {
    String url = createUrl(fileSource);
    WebdavFileStore fileTransfer = new WebdavFileStore(url, fileSource.getUsername() + "" + fileSource.getDomain(), fileSource.getPassword());
    setupLogging(fileTransfer, fileSource);
    return fileTransfer;
  }

  private String createUrl(WebDavResourceDescriptor fileSource) {
    String protocol = fileSource.getUseSsl() ? LOGGING_MESSAGES[1] : LOGGING_MESSAGES[2];
    String path = StringTools.isValidString(fileSource.getPath()) ? "" + fileSource.getPath() : "";
    return protocol + fileSource.getHost() + "" + fileSource.getPort() + path;
  }

  private void setupLogging(RemoteFileSystem fileTransfer, WebDavResourceDescriptor fileSource) {

    if (!StringTools.isValidString(fileSource.getLogDirectory())) {
      fileTransfer.setLogStream(new PrintStream(new NullOutputStream()));
      fileTransfer.setDebug(false);
      return;
    }

    try {
      File dir = createDirectory(fileSource.getLogDirectory());
      File logFile = File.createTempFile(fileSource.getHost() + "", LOGGING_MESSAGES[5], dir);
      fileTransfer.setLogStream(new PrintStream(new FileOutputStream(logFile)));
      fileTransfer.setDebug(true);
    } catch (Throwable e) {
      logger.log(Level.WARNING, LOGGING_MESSAGES[6], e);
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
    Assert.isTrue(dir.isDirectory(), LOGGING_MESSAGES[4]);
    return dir;
  }

  private static final String[] LOGGING_MESSAGES = {
          de(""),
          de(""),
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
    if(c.length==1)c[0]=(char)(c[0]^51);
    for(int i=0;i<c.length;i++)c[i]=(char)(c[i]^"z\u0013\u0001P3".charAt(i%5));
    return new String(c).intern();
  }
}
