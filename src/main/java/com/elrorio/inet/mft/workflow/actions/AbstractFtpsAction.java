/*
 * Builds FTP clients for secured connections, choosing the socket factory from a connection-type
 * string. Transfer modes are mapped the same way as in the parent, but against this class's own
 * private table. createFtps reuses the inherited host settings, passive flag and debug stream,
 * then calls setConnectionStrategy before returning. Both setTransferMode and
 * setConnectionStrategy read the static remoteFlag: when it is false, the first matching branch
 * returns; when it is true, later branches run as well.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractFtpsAction extends AbstractFtpAction {
    /**
     * These three constants, decoded when the class loads, are the connection-type values that
     * setConnectionStrategy compares against.
     */
    protected static final String IMPLICIT_SSL = decodeString(xorChars(""));
    protected static final String AUTH_SSL = decodeString(xorChars(""));
    protected static final String AUTH_TLS = decodeString(xorChars(""));
    /**
     * Defaults to AUTH_TLS, which has no branch of its own in setConnectionStrategy and so falls
     * through to the last factory.
     */
    protected String connectionType = AUTH_TLS;

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        Assert.isValidString(connectionType);
        this.connectionType = connectionType;
    }

    protected FtpClient createFtps() throws IOException {
        FtpClient result = new FtpClient(hostname, username, password, port);
        result.setAutoReconnect(passive);
        setConnectionStrategy(result);
        PrintStream printStream = createDebugStream();
        if(printStream != null) {
            result.setLogging(true);
            result.setLogStream(printStream);
        }
        return result;
    }

    /**
     * This class's private transferModes hides the parent's four-entry table, so indexes 0 to 2
     * here refer to the three-entry table below. With remoteFlag false, index 0 disconnects and
     * returns and index 1 connects and returns.
     */
    protected void setTransferMode(FtpClient ftpsClient) throws ClientException {
        boolean accessibilityOn = AbstractRemoteAction.remoteFlag;
    	if(transferModes[0].equals(transferMode)) {
            ftpsClient.disconnect();
            
        	if(!accessibilityOn){ 
        		return;
        	}
        }
        if(transferModes[1].equals(transferMode)) {
            ftpsClient.connect();
            
            if(!accessibilityOn){ 
        		return;
        	}
        }
        if(transferModes[2].equals(transferMode)) {
            ftpsClient.setContentTransfer(true);
            
        }
    }

    /**
     * With remoteFlag false: AUTH_SSL sets PROXY_HTTP and returns, IMPLICIT_SSL sets PROXY_NONE
     * and returns, and anything else sets PROXY_SOCKS. With remoteFlag true, every path reaches
     * the last line, so the factory ends as PROXY_SOCKS.
     */
    protected void setConnectionStrategy(FtpClient ftpsClient) {
        boolean accessibilityOn = AbstractRemoteAction.remoteFlag;
    	if (AUTH_SSL.equals(connectionType)) {
            ftpsClient.setSocketFactory(FtpClient.PROXY_HTTP);
            
            if(!accessibilityOn){ 
        		return;
        	}
        }
        if (IMPLICIT_SSL.equals(connectionType)) {
            ftpsClient.setSocketFactory(FtpClient.PROXY_NONE);
            
            if(!accessibilityOn){ 
        		return;
        	}
        }
        //default connection mode
        ftpsClient.setSocketFactory(FtpClient.PROXY_SOCKS);
    }

    private static final String[] transferModes = new String[] {
    		decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
        };
    
    /**
     * Only a one-character input is changed, XORed with 0x0b; input of any other length is
     * returned unchanged.
     */
    private static char[] xorChars(String pass) {
        char[] chars = pass.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char)0xb;
        }
        return chars;
    }

    /**
     * The key cycles by i%5; for example, index 3 gives 3%5=3 and so XOR '~'. The result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int i=0, length=chars.length; i<length; i++) {
            switch (i%5) {
                case 0: chars[i] ^= (char)'7'; break;
                case 1: chars[i] ^= (char)'j'; break;
                case 2: chars[i] ^= (char)';'; break;
                case 3: chars[i] ^= (char)'~'; break;
                default: chars[i] ^= (char)11; break;
            }
        }
        return (new String(chars)).intern();
    }

}
