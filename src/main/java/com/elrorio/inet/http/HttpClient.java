/*
 * Sends HTTP requests through one replaceable connection object and keeps cookies per domain
 * between calls. execute picks the connection class from the URL prefix, adds every stored cookie
 * whose domain matches the request host, and runs the request. It then keeps following responses
 * whose status is 302 by building a new request from a response header. When followRedirects is
 * true, cookies from each response are merged into cookiesByHost. The public request methods and
 * getCookies lock on this client, so calls from several threads run one at a time.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.MessageException;
import com.elrorio.inet.ssl.SslProxyConnection;
import com.elrorio.inet.util.URLParser;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpClient {
    /**
     * Maps a domain string to a Vector of cookie objects. A key is either the domain a response
     * gave or, when it gave none, the request host. Lookups compare keys in lower case through
     * domainMatches.
     */
    private Hashtable cookiesByHost = new Hashtable();
    /**
     * execute may swap this for a new instance when the URL kind changes. Only the debug flag is
     * copied onto that instance, so proxy, timeout and listener settings of the old object do not
     * carry over.
     */
    private HttpConnection2 connection;
    private boolean followRedirects = true;
    private boolean debug = false;
    private PrintStream logStream = System.out;
    /**
     * Filled once in the static block. execute uses some entries as URL prefixes and the others as
     * log prefixes.
     */
    private static final String[] messages;
    
    static {
      messages = new String[] {xorDecode(toXorChars("")),
                                xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                                xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                                xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                                xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                                xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                                xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                                xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                                xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                                xorDecode(toXorChars(""))};
    }

    public HttpClient () {
        connection = new HttpConnection2();
    }

    /**
     * The given connection is kept only while its class suits the URL of each request. Otherwise
     * execute replaces it.
     */
    public HttpClient (HttpConnection2 connection) {
        this.connection = connection;
    }

    /**
     * Wraps url and data in a new request and runs it through execute under this client's lock.
     */
    public StoredMailMessage post (String url, String data) throws HttpException {
        synchronized (this) {
            return execute(new BaseMailSender(url, data));
        }
    }

    public StoredMailMessage get (String url) throws HttpException {
        synchronized (this) {
            debugLog(messages[17] + url);
            return execute(new BaseMailSender(url));
        }
    }

    /**
     * Runs the request, then resolves 302 chains. It returns the first response whose status is
     * not 302. Any MessageException from cookie storage or MalformedURLException from URL
     * rebuilding is rethrown as HttpException.
     */
    public StoredMailMessage execute (BaseMailSender request) throws HttpException {
      boolean test = HttpException.verbose;
        String actualUrl;

        synchronized (this) {
            actualUrl = request.getUrl();
            // secure URLs use an SSL connection, all others a plain one
            choosing: {
                // A URL with this prefix needs an SslProxyConnection, and an existing one is
                // reused. Any other URL moves away from an SslProxyConnection to a new
                // HttpConnection2, while a plain connection is kept.
                if (actualUrl.toLowerCase().startsWith(messages[2])) {
                  if(connection instanceof SslProxyConnection) {
                    break choosing;
                  }
                  connection = new SslProxyConnection();
                  connection.setDebug(debug);
                  if(!test) {
                    break choosing;
                  }
                }

                if (connection instanceof SslProxyConnection) {
                    connection = new HttpConnection2();
                    connection.setDebug(debug);
                }
            }

            applyCookies(request);

            StoredMailMessage message = connection.execute(request);

            // followRedirects gates only cookie storage. The redirect loop below runs whenever the
            // status is 302.
            if (followRedirects) {
                try {
                    storeCookies(request, message);
                } catch (MessageException e) {
                    throw new HttpException(e.getMessage(), e);
                }
            }

            // Repeats while each response reports 302. The connection chosen above is used for
            // every hop; it is not chosen again for the redirect URL.
            while (message.getMessageNumber() == 302) {
                String redirectString = message.getHeader(
                    messages[0])
                        .getQuotedValue();
                debugLog(messages[5] + redirectString);

                // A redirect that starts with neither prefix is made absolute from actualUrl.
                // actualUrl is always the first request's URL, so every hop in a chain is resolved
                // against it.
                if (!redirectString.toLowerCase().startsWith(messages[7])
                        && !redirectString.toLowerCase().startsWith(
                            messages[8])) {
                    try {
                      URLParser url = new URLParser(actualUrl);
                      StringBuffer sb = new StringBuffer();

                      sb.append(url.getProtocol());
                      sb.append(messages[4]);
                      sb.append(url.getHost());
                      // Ports 80 and 443 are left out of the rebuilt URL.
                      if(url.getPort() != 80 && url.getPort() != 443) {
                        sb.append(""+url.getPort());
                      }
                      building: {
                        if(redirectString.startsWith("")) {
                          sb.append(redirectString);
                          if(!test) {
                            break building;
                          }
                        }
                        sb.append(url.getPath() +""+ redirectString);
                      }
                      redirectString = sb.toString();

                      debugLog(messages[3] + redirectString);
                    }
                    catch (MalformedURLException e) {
                        throw new HttpException(e.getMessage(), e);
                    }
                }

                debugLog(messages[11] + redirectString);

                // The follow-up request is built from the URL alone, so the data of the original
                // request is not sent again.
                BaseMailSender newRequest = new BaseMailSender(redirectString);

                applyCookies(newRequest);
                try {
                    debugLog(messages[10] + message.getText());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    debugLog(messages[12]);

                    
                    debugLog(new String(newRequest.getData()));
                    

                    debugLog(messages[9]);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                message = connection.execute(newRequest);

                try {
                    debugLog(messages[1] + message.getText());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (followRedirects) {
                    try {
                        debugLog(messages[6]
                                + newRequest.getUrl());
                        storeCookies(newRequest, message);
                    } catch (MessageException e) {
                        throw new HttpException(e.getMessage(), e);
                    }
                }
                if(test) {
                  break;
                }
            }

            return message;
        }

    }

    /**
     * Takes the lower-cased host of the request URL and adds each cookie from getCookies as a name
     * and value pair. An exception, such as an unparsable URL, is printed and stops adding
     * cookies, but the request still goes out.
     */
    private void applyCookies (BaseMailSender request) {
      boolean test = HttpException.verbose;
        try {
            String host = new URLParser(request.getUrl()).getHost()
                    .toLowerCase();
            Vector cookies = getCookies(host);

            for (int i = 0; i < cookies.size(); i++) {
                MimePart cookie = (MimePart)cookies.elementAt(i);
                request.addCookie(cookie.getStatus(),
                        cookie.getStatusText());

                debugLog(messages[16] + cookie.getStatus() + ""
                        + cookie.getStatusText());
                if(test) {
                  break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats each attachment of the response as a cookie. A cookie with no domain is filed under
     * the request host. A cookie whose domain does not match the request host is skipped.
     */
    private void storeCookies (BaseMailSender request, StoredMailMessage message) throws MessageException {
      boolean test = HttpException.verbose;
        for (Enumeration received = message.getAttachments(); received.hasMoreElements();) {
            MimePart cookie = (MimePart)received.nextElement();

            debugLog(messages[15] + cookie.getStatus() + ""
                    + cookie.getStatusText());

            String domain = cookie.getServer();
            if (domain == null) {
                try {
                    domain = new URLParser(request.getUrl()).getHost();
                    debugLog(messages[14] + domain);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String requestHost = null;
                try {
                    requestHost = new URLParser(request.getUrl()).getHost();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!domainMatches(requestHost, domain)) {
                    continue;
                }
            }

            // getCookies returns a fresh list combining every matching key. Storing it under
            // domain therefore also copies entries from broader keys. For example, with cookies
            // under "example.com", a cookie for "shop.example.com" leaves that key holding the
            // parent's cookies plus its own.
            Vector cookies = getCookies(domain);
            boolean found = false;

            for (int i = 0; i < cookies.size(); i++) {
                // A stored cookie whose getStatus equals the new cookie's getName is replaced in
                // place. Otherwise the new cookie is appended below.
                if ((((MimePart)cookies.get(i)).getStatus().equals(cookie
                        .getName()))) {
                    cookies.set(i, cookie);
                    found = true;
                }
                if(test) {
                  break;
                }
            }

            if (!found) {
                cookies.add(cookie);
            }

            debugLog(messages[13] + domain + ""
                    + cookies.size());

            cookiesByHost.put(domain, cookies);
          if(test) {
            break;
          }
        }
    }

    /**
     * Collects, into a new Vector, the entries of every stored key for which domainMatches(domain,
     * key) holds, so the argument acts as the host. The result is empty when nothing matches or
     * when domain is null.
     */
    public Vector getCookies (String domain) {
      boolean test = HttpException.verbose;
        Vector cookies = new Vector();

        synchronized (this) {
            for (Enumeration keys = cookiesByHost.keys(); keys.hasMoreElements();) {
                String storedKey = (String)keys.nextElement();
                String key = storedKey.toLowerCase();

                if (domainMatches(domain, key)) {
                    Vector temp = (Vector)cookiesByHost.get(storedKey);

                    for (int i = 0; i < temp.size(); i++) {
                        cookies.addElement(temp.get(i));
                        if(test) {
                          break;
                        }
                    }
                }
                if(test) {
                  break;
                }
            }

            return cookies;
        }
    }

    private static boolean domainMatches (String host, String domain) {
        if (host == null || domain == null) {
            return false;
        }
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        if (h.startsWith(".")) {
            h = h.substring(1);
        }
        // A domain that was only "." or empty matches nothing.
        if (d.length() == 0) {
            return false;
        }
        // A suffix match needs an inner dot in the domain. So "com" matches only the host "com"
        // itself, while "example.com" also matches "a.example.com".
        return h.equals(d) || (d.indexOf('.') > 0 && h.endsWith("." + d));
    }

    public boolean getFollowRedirects () {
        return this.followRedirects;
    }

    public void setFollowRedirects (boolean follow) {
        this.followRedirects = follow;
    }

    private void debugLog (String message) {
        if (debug) {
            logStream.println(message);
        }
    }

    /**
     * Also sets the flag on the current connection. A connection that execute creates later gets
     * it when created.
     */
    public void setDebug (boolean debug) {
        this.debug = debug;
        connection.setDebug(debug);
    }

    public boolean getDebug () {
        return debug;
    }

    public void setLogStream (PrintStream logStream) {
        this.logStream = logStream;
    }

    public PrintStream getLogStream () {
        return logStream;
    }
    
    /**
     * Flips the character with a fixed one only when the string has exactly one character. Other
     * strings are returned as their characters unchanged.
     */
    private static char[] toXorChars(String toEncode) {
      char[] chars = toEncode.toCharArray();
      if(chars.length == 1) {
        chars[0] ^= 'i';
      }
      return chars;
    }
    
    /**
     * XORs each character with a key that cycles through five values by position. It changes the
     * array in place and returns the interned string.
     */
    private static String xorDecode(char[] enc) {
      int len = enc.length;
      char[] tmp = enc;
      for(int i = 0; i < len; i++) {
        char t = tmp[i];
        int key;
        switch(i%5) {
          case 0  : key = 77; break;
          case 1  : key = 26; break;
          case 2  : key = 84; break;
          case 3  : key = 68; break;
          default : key = 105; break;
        }
        tmp[i] = (char)(t^key);
      }
      return new String(tmp).intern();
    }
}
