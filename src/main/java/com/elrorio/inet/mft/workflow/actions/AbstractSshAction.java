/*
 * Adds private-key settings to the remote connection fields and turns them into a HostSettings
 * object, which both the SFTP client here and the SCP client in a subclass build on. createSftp
 * attaches a debug stream when one is configured. initTransferMode maps transferMode onto binary,
 * text or secure-mode calls by comparing it with constants decoded when the class loads. Transfers
 * are reported as external upload and download events that carry the host, port and both file
 * paths. FtpClient here comes from the session package, not the ftp2 client that the FTP actions
 * use.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.session.FtpClient;
import com.elrorio.inet.config.HostSettings;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractSshAction extends AbstractRemoteAction {
    protected String privateKeyFile;
    protected String privateKeyFilePassword;
	
    public String getPrivateKeyFile() {
        return privateKeyFile;
    }

    public void setPrivateKeyFile(String privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }

    public String getPrivateKeyFilePassword() {
        return privateKeyFilePassword;
    }

    public void setPrivateKeyFilePassword(String privateKeyFilePassword) {
        this.privateKeyFilePassword = privateKeyFilePassword;
    }

    /**
     * Same event fields as the FTP variant, with the final argument false.
     */
    protected void fireExternalFileUploaded(String localFile, String remoteFile, long fileSizeInBytes) {
        new ExternalFileUploadEvent(domain,
				hostname,
				port,
				remoteFile,
				localFile,
				fileSizeInBytes,
				false).fire();
    }

    protected void fireExternalFileDownloaded(String localFile, String remoteFile, long fileSizeInBytes) {
        new ExternalFileDownloadEvent(domain, 
				hostname,
				port,
				remoteFile,
				localFile,
				fileSizeInBytes, false).fire();
    }

    protected FtpClient createSftp() throws IOException {
        // getSshParameters may throw IOException while attaching the key file, before any client
        // exists.
        FtpClient result = new FtpClient(getSshParameters());
        PrintStream printStream = createDebugStream();
        if(printStream != null) {
            result.setDebug(true);
            result.setLogStream(printStream);
        }
        return result;
    }

    /**
     * Checks entries 2, 1, then 0 in that order. With remoteFlag false, index 2 sets binary mode
     * and returns, and index 1 sets text mode and returns; with remoteFlag true, every matching
     * branch runs. A null or unmatched mode leaves the client as created.
     */
    protected void initTransferMode(FtpClient ftpClient) {
    	
        boolean accessibilityOn = AbstractRemoteAction.remoteFlag;
    	if(transferModes[2].equals(transferMode)){
            ftpClient.setBinaryMode();
            
            if(!accessibilityOn){ 
        		return;
        	}
        }
        if(transferModes[1].equals(transferMode)){
            ftpClient.setTextMode();
            
            if(!accessibilityOn){ 
        		return;
        	}
        }
        if(transferModes[0].equals(transferMode)){
            ftpClient.setSecureMode(true);
        }
        
    }

    /**
     * A null or invalid password becomes "", so HostSettings always gets a non-null string. The
     * key file is attached only when its path passes isValidString, and its passphrase may still
     * be null.
     */
    protected HostSettings getSshParameters() throws IOException {
        HostSettings result = new HostSettings(hostname, port, 
							username, 
							(StringTools.isValidString(password))? 
							password: 
							"");
        if(StringTools.isValidString(privateKeyFile)){
            result.setPrivateKey(new File(privateKeyFile), privateKeyFilePassword);
        }
        return result;
    }

    private static final String[] transferModes = new String[] {
    	decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
    };
    
    /**
     * Only a one-character input is changed, XORed with 0x41.
     */
    private static char[] xorChars(String pass) {
        char[] chars = pass.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char)0x41;
        }
        return chars;
    }

    /**
     * The key cycles by i%5; for example, index 8 gives 8%5=3 and so XOR 93. The result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int i=0, length=chars.length; i<length; i++) {
            switch (i%5) {
                case 0: chars[i] ^= (char)60; break;
                case 1: chars[i] ^= (char)36; break;
                case 2: chars[i] ^= (char)22; break;
                case 3: chars[i] ^= (char)93; break;
                default: chars[i] ^= (char)65; break;
            }
        }
        return (new String(chars)).intern();
    }

}
