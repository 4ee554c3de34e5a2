/*
 * Workflow action that synchronizes a remote directory into a local one over the connection type
 * chosen in its properties. execute builds a TransferSpec from the inherited host, port and
 * credentials plus sourceDirectory. It then builds a TransferLogger configured through
 * FtpSyncTools and asks it to synchronize into destinationDirectory. Each transferred entry is
 * reported through fireExternalFileDownloaded. The client's output is closed whether or not the
 * synchronization succeeds.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileEntry2;
import com.elrorio.TransferListener2;
import com.elrorio.TransferLogger;
import com.elrorio.TransferSpec;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;

public class DirectoryDownloadSynchronizationAction extends AbstractFtpAction
{
    private static final String FTP_REGULAR;
    private static final String SFTP_SSH;
    private static final String FTP_SSL;
    private static final String FTP_IMPLICIT;
    private static final String SYNC_TIMESTAMP;
    private static final String SYNC_FILESIZE;
    private static final String SYNC_CHECKSUM;
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * Holds one of the four connection labels offered by the choice below; FtpSyncTools maps it
     * onto the TransferSpec.
     */
    private String connectionType;
    private String destinationDirectory;
    private String sourceDirectory;
    /**
     * Holds one of the timestamp, file size or checksum labels; FtpSyncTools applies it to the
     * client.
     */
    private String synchronizationMode;

    static
    {
        FTP_REGULAR = decodeString(xorChars(""));
        SFTP_SSH = decodeString(xorChars(""));
        FTP_SSL = decodeString(xorChars(""));
        FTP_IMPLICIT = decodeString(xorChars(""));
        SYNC_TIMESTAMP = decodeString(xorChars(""));
        SYNC_FILESIZE = decodeString(xorChars(""));
        SYNC_CHECKSUM = decodeString(xorChars(""));
        DESCRIPTION = decodeString(xorChars(""));

        // Ten properties followed by the shared log descriptor. Only the last, a file field, is
        // flagged false. The connection and synchronization choices use the constants above, so
        // stored values can be matched against them.
        DESCRIPTORS = new PropertyDescriptor[]
            {

                new PropertyDescriptor(decodeString(xorChars("")), true),
                new PropertyDescriptor(decodeString(xorChars("")), true,
                                    new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(decodeString(xorChars("")), true),
                new PropertyDescriptor(decodeString(xorChars("")), true,
                                    new PasswordField()),
                new PropertyDescriptor(decodeString(xorChars("")), true,
                                    new ChoiceField(new String[]{FTP_REGULAR, SFTP_SSH, FTP_SSL, FTP_IMPLICIT})),
                new PropertyDescriptor(decodeString(xorChars("")), true),
                new PropertyDescriptor(decodeString(xorChars("")), true,
                                    new DirectoryField()),
                new PropertyDescriptor(decodeString(xorChars("")), true,
                                    new ChoiceField(new String[]{
                                            decodeString(xorChars("")),
                                            decodeString(xorChars("")),
                                            decodeString(xorChars("")),
                                            })),
                new PropertyDescriptor(decodeString(xorChars("")), true,
                                    new ChoiceField(new String[]{SYNC_TIMESTAMP, SYNC_FILESIZE, SYNC_CHECKSUM})),

                new PropertyDescriptor(decodeString(xorChars("")), false,
                                    new FileField()),
                LOG_ACTION_DESCRIPTOR
            };

    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    public String getConnectionType()
    {
        return connectionType;
    }

    public void setConnectionType(String connectionType)
    {
        this.connectionType = connectionType;
    }

    public void setDestinationDirectory(String destinationDirectory)
    {
        this.destinationDirectory = destinationDirectory;
    }

    public String getDestinationDirectory()
    {
        return destinationDirectory;
    }

    public void setSourceDirectory(String sourceDirectory)
    {
        this.sourceDirectory = sourceDirectory;
    }

    public String getSourceDirectory()
    {
        return sourceDirectory;
    }

    public void setSynchronizationMode(String synchronizationMode)
    {
        this.synchronizationMode = synchronizationMode;
    }

    public String getSynchronizationMode()
    {
        return synchronizationMode;
    }


     @Override
     protected void execute() throws Exception
    {
        // The spec is built before the client, so a bad source setting is caught before any debug
        // stream is opened.
        TransferSpec spec = createSource();
        File directory = new File(destinationDirectory);
        TransferLogger client = createClient();
        try
        {
          // The remote sourceDirectory is mirrored into the local directory; the result message is
          // set only if this returns normally.
          client.synchronize(spec, directory);
          resultMessage = messages[0] + sourceDirectory + messages[1];
        }
        finally
        {
            // Runs on failure too, so the output attached to the client is released even when
            // synchronize throws.
            IOTools.close(client.getOutput());
        }
    }


    private TransferSpec createSource()
    {
        TransferSpec spec = new TransferSpec(hostname, username, password);
        spec.setPort(port);
        spec.setRemoteDir(sourceDirectory);
        // The port is set before the connection type, so a connection type that sets its own port
        // would override it.
        FtpSyncTools.setConnectionType(spec, connectionType);
        return spec;
    }

    private TransferLogger createClient() throws IOException
    {
        TransferLogger client = new TransferLogger();
        // Synchronization mode and transfer mode both come from this action's settings; the debug
        // stream comes from createDebugStream.
        FtpSyncTools.setSynchronizationMode(client, synchronizationMode);
        FtpSyncTools.setTransferMode(client, transferMode);
        FtpSyncTools.setDebugStream(client, createDebugStream());
        // Every entry the client reports as transferred is announced to listeners as a downloaded
        // file, with its absolute local path, bare name and the entry's start value.
        client.addLogListener(new TransferListener2()
        {
            @Override
            public void transfer(FileEntry2 entry)
            {
                File file = new File(entry.getPath());
                fireExternalFileDownloaded(file.getAbsolutePath(), file.getName(), entry.getStart());
            }
        });
        return client;
    }

     private static final String[] messages = new String[]{

      decodeString(xorChars("")),
          decodeString(xorChars(""))



  };
  /**
   * Only single-character input is changed, using the same key as decodeString's default case.
   */
  private static char[] xorChars(String str)
  {
      char[] chars = str.toCharArray();
      if (chars.length == 1)
          chars[0] ^= 2;

      return chars;
  }
  /**
   * Each character is XOR-ed with one of five keys cycling by index modulo 5, and the string is
   * interned so identical labels are the same object.
   */
  private static String decodeString(char[] chars)
  {
      for (int i = 0, chars_length = chars.length; i < chars_length; i++)
      {
          switch (i % 5)
          {
              case 0:
                  chars[i] ^= 105;
                   break;

              case 1:
                  chars[i] ^= 20;
                   break;
              case 2:
                  chars[i] ^= 83;
                   break;
              case 3:
                  chars[i] ^= 106;
                   break;
              default:
                  chars[i] ^= 2;
                   break;
          }
      }
      String s = new String(chars);
      return s.intern();
  }
}
