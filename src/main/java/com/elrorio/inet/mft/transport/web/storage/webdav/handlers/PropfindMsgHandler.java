/*
 * Answers WebDAV PROPFIND requests with a 207 multistatus XML body describing either the requested
 * resource or the entries of its directory listing. The session hook binds this instance to
 * PropfindMsg on the client session. handle(PropfindMsg) resolves the request path, answers 404 if
 * the resource does not exist, opens an XMLWriter on the response and, depending on the Depth
 * header, writes one response element for the resource itself or one per listing entry.
 * parseProperties builds each response element from the values loadFileData gathers, with getDate
 * and getETag formatting them. Security and permission failures become 403, and any other
 * throwable becomes 500.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PropfindMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLEncoder;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.XMLWriter;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.InvalidPathException;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.util.FileInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles WebDAV PROPFIND messages.
 */

public class PropfindMsgHandler extends AbstractMessageHandler implements PropfindMsg.Handler {
   private static final int INFINITY = 3;
   /**
    * Selectors for the switch in parseProperties. handle passes FIND_ALL_PROP in both depth
    * branches, so the other two cases are reached only by fall-through when debugMode is set.
    */
   private static final int FIND_BY_PROPERTY = 0;
   private static final int FIND_ALL_PROP = 1;
   private static final int FIND_PROPERTY_NAMES = 2;

   /**
    * These are protected so subclasses can read them; getDate in this class formats with
    * ISO_DATE_FORMAT or HTTP_DATE_FORMAT and sets no time zone.
    */
   protected static final String DEFAULT_NAMESPACE = xorToString(xorChars(""));
   protected static final String CREATION_DATE_FORMAT = xorToString(xorChars(""));
   protected static final TimeZone TIME_ZONE = TimeZone.getTimeZone(xorToString(xorChars("")));

   /**
    * Element and property names handed to XMLWriter. Each is built once at class initialisation by
    * passing a literal through xorChars and then xorToString.
    */
   private static final String MULTISTATUS_ELEMENT = xorToString(xorChars(""));
   private static final String RESPONSE_ELEMENT = xorToString(xorChars(""));
   private static final String HREF_ELEMENT = xorToString(xorChars(""));
   private static final String STATUS_ELEMENT = xorToString(xorChars(""));
   private static final String PROPSTAT_ELEMENT = xorToString(xorChars(""));
   private static final String PROPERTY_ELEMENT = xorToString(xorChars(""));
   private static final String DISPLAY_NAME_PROP = xorToString(xorChars(""));
   private static final String CREATION_DATE_PROP = xorToString(xorChars(""));
   private static final String RESOURCE_TYPE_PROP = xorToString(xorChars(""));
   private static final String RESOURCE_TYPE_COLLECTION = xorToString(xorChars(""));
   private static final String GET_ETAG_PROP = xorToString(xorChars(""));
   private static final String GET_LAST_MODIFIED_PROP = xorToString(xorChars(""));
   private static final String GET_CONTENT_LENGTH_PROP = xorToString(xorChars(""));
   private static final String GET_CONTENT_LANGUAGE_PROP = xorToString(xorChars(""));
   private static final String GET_CONTENT_TYPE_PROP = xorToString(xorChars(""));

   private static final String CONTENT_TYPE = xorToString(xorChars(""));

   /**
    * Compared against the lowercased request URI in getServletPath and prepended to every href in
    * parseProperties, so path stripping and href building use the same prefix.
    */
   private static final String SERVLET_MAPPING = xorToString(xorChars(""));
   /**
    * Patterns for getDate: HTTP_DATE_FORMAT produces the last-modified text that also goes into
    * the ETag, and ISO_DATE_FORMAT produces the creation date text.
    */
   private static final String HTTP_DATE_FORMAT = xorToString(xorChars(""));
   private static final String ISO_DATE_FORMAT = xorToString(xorChars(""));
   private static final String ETAG_FORMAT = xorToString(xorChars(""));

   /**
    * Lookup table built the same way, read by fixed index: 0 is the resolve failure message, 1 to
    * 3 are request attribute names, 4 starts an ETag, 5 is the response content type, 6 opens the
    * multistatus element, 7 is the session attribute name, 8 and 11 prefix status lines, and 9 and
    * 10 are extra property names.
    */
   private static final String[] encodedStrings = new String[] { xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")) };

   /**
    * Session setup hook: stores the message class under a session attribute and binds this
    * instance to PropfindMsg on that session.
    */
   public void handle(PayloadEvent2 event) {
      ClientSessionContext sessionContext = event.getPayload();
      sessionContext.setAttribute(encodedStrings[7], PropfindMsg.class);
      sessionContext.bind(PropfindMsg.class, this);
   }

   /**
    * Writes the whole multistatus reply. Because msg.setHandled sits in finally, the message is
    * marked handled on success, on the early 404 return and on every error path.
    */
   public void handle( PropfindMsg msg ) {
      HttpServletRequest request = msg.getRequest();
      HttpServletResponse response = msg.getResponse();
      try {
         // check if the path is valid
         String relativePath = getRelativePath(request);
         ClientSessionContext sessionContext = msg.getSession();

         // The 404 is sent before the writer is opened or any status is set, so no body has been
         // written at that point.
         if (!resolvePath(relativePath, sessionContext).exists()) {
            sendError(response, HttpServletResponse.SC_NOT_FOUND);
            return;
         }

         // The path is read from the request again. getCleanPath then drops a trailing suffix
         // character from paths longer than one character.
         relativePath = getRelativePath(request);
         String resourcePath = getCleanPath(relativePath);
         // The 207 status and content type are set before response.getWriter(), because the
         // servlet API fixes the character encoding once the writer is obtained.
         response.setStatus(207);
         response.setContentType(encodedStrings[5]);
         XMLWriter generatedXML = new XMLWriter(response.getWriter());
         generatedXML.writeXMLHeader();
         // The third writeElement argument selects the tag kind used throughout: 0 opens, 1 closes
         // and 2 writes an empty element. This opening tag is closed after the depth branch.
         generatedXML.writeElement(null, encodedStrings[6], 0);

         // check the Depth header parameter
         Depth depthValue = getDepth(request);
         // Depth 0 first checks that the path resolves from its parent directory and then writes a
         // single response with no FileInfo, so loadFileData resolves the file through the VFS.
         // Any other depth writes the directory listing through recursiveParseProperties.
         if (depthValue.getValue() == 0) {
            checkParentPermissionsPath(relativePath, getVFS(sessionContext));
            parseProperties(request, generatedXML, resourcePath, FIND_ALL_PROP, null, null, sessionContext);
            if (debugMode) {
               recursiveParseProperties(resourcePath, request, generatedXML, FIND_ALL_PROP, null, depthValue.getValue(), null, sessionContext);
            }
         } else {
            recursiveParseProperties(resourcePath, request, generatedXML, FIND_ALL_PROP, null, depthValue.getValue(), null, sessionContext);
         }
         // Closes the multistatus root and pushes the buffered XML to the response writer.
         generatedXML.writeElement(null, MULTISTATUS_ELEMENT, 1);
         generatedXML.sendData();
      } catch (SecurityException e) {
         sendError(response, HttpServletResponse.SC_FORBIDDEN);
      } catch (PermissionException e) {
         sendError(response, HttpServletResponse.SC_FORBIDDEN);
      } catch (Throwable e) {
         sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      } finally {
         msg.setHandled();
      }
   }

   /**
    * Path selection: when request attribute 3 is present, the path comes from attribute 2, then
    * falls back to attribute 1, and in debugMode to path info and then the URI-derived path.
    * Without that attribute, it uses path info and falls back to getServletPath. Any value
    * isValidString rejects becomes the empty string.
    */
   @Override
   protected String getRelativePath(HttpServletRequest req) {
      String path;
      if (req.getAttribute(encodedStrings[3]) != null) {
         path = (String) req.getAttribute(encodedStrings[2]);
         if (path == null) {
            path = (String) req.getAttribute(encodedStrings[1]);
            if (debugMode) {
               path = req.getPathInfo();
               if (path == null) {
                  path = getServletPath(req);
               }
            }
         }
      } else {
         path = req.getPathInfo();
         if (path == null) {
            path = getServletPath(req);
         }
      }

      if (!StringTools.isValidString(path)) {
         path = "";
      }

      return path;

   }

   /**
    * Lowercases the whole request URI, so the returned path also loses its original letter case. A
    * URI equal to SERVLET_MAPPING yields empty (returned at once outside debugMode); one starting
    * with it is cut after the prefix. Example: a 4-character mapping and a 12-character URI that
    * begins with it give its last 8 characters.
    */
   private String getServletPath(HttpServletRequest req) {
      String result = req.getRequestURI();
      if (StringTools.isValidString(result)) {
         result = result.toLowerCase();
         if (result.equals(SERVLET_MAPPING)) {
            result = "";
            if (!debugMode) {
               return result;
            }
         }
         if (result.startsWith(SERVLET_MAPPING)) {
            result = result.substring(SERVLET_MAPPING.length());
         }
      }
      return result;

   }

   /**
    * returns the resource path with its last character removed when it ends
    * with the suffix and is longer than one character
    *
    * @param path the resource path
    * @return the clean resource path
    */
   private String getCleanPath( String path ) {
      String resourcePath = path;
      // The length check keeps a one-character path intact.
      if (resourcePath.endsWith("") && resourcePath.length() > 1) {
         resourcePath = resourcePath.substring(0, resourcePath.length() - 1);
      }
      return resourcePath;
   }

   /**
    * return an ETag value built from the content length and the last modified date
    *
    * @param resourcePath the resource path
    * @return the ETag value as a String
    */
   private String getETag( String resourcePath, String contentLength, String lastModified ) throws IOException {
      // resourcePath is not used: the tag depends only on the length text and the last-modified
      // text. Two resources with equal size and timestamp therefore get the same tag. Example:
      // length "120" and date text d give encodedStrings[4] + "120" + d.
      return encodedStrings[4] + contentLength + "" + lastModified + "";
   }

   /**
    * Returns four slots read by position in parseProperties: [0] creation date text, [1] Boolean
    * directory flag, [2] last-modified text and [3] length text. Without FileInfo it resolves the
    * path in the session VFS and leaves the length empty for directories. With FileInfo it uses
    * the listing entry, treats type 'd' as a directory and formats the length for every entry.
    * Slots 0 and 2 both come from the modification time, in two formats.
    */
   private Object[] loadFileData( String path, FileInfo fi, ClientSessionContext ctx ) throws IOException, HandleException, InvalidPathException {
      if (fi == null) {
         VirtualFile vf = getVFS(ctx).resolve(path);
         boolean collection = vf.isDirectory();
         String contentLength = !collection ? String.valueOf(vf.getLength()) : "";
         long lastModified = vf.getModificationTime();
         String creationDate = getDate(lastModified, ISO_DATE_FORMAT);
         String lastModifiedDate = getDate(lastModified, HTTP_DATE_FORMAT);
         return new Object[] {creationDate, collection, lastModifiedDate, contentLength};
      } else {
         return new Object[] {getDate(fi.getModificationTime(), ISO_DATE_FORMAT), fi.getType() == 'd', getDate(fi.getModificationTime(), HTTP_DATE_FORMAT), String.valueOf(fi.getLength())};
      }
   }

   /**
    * write the properties of the given path into the XML response
    *
    * @param req          HttpServletRequest
    * @param generatedXML XMLWriter helper class
    * @param path         the file path
    * @param type         find properties by type
    * @param propertiesV  the requested property names
    * @param fi           FileInfo
    */
   private void parseProperties( HttpServletRequest req, XMLWriter generatedXML, String path, final int type, Vector propertiesV, FileInfo fi, ClientSessionContext sessionContext ) throws IOException, HandleException, InvalidPathException {
      boolean debug = debugMode;

      // The casts must follow loadFileData's slot order; reordering either side throws
      // ClassCastException.
      Object[] ar = loadFileData(path, fi, sessionContext);
      final String creationDate = (String) ar[0];
      final boolean collection = (Boolean) ar[1];
      final String lastModifiedDate = (String) ar[2];
      final String contentLength = (String) ar[3];

      // write RESPONSE_ELEMENT
      generatedXML.writeElement(null, RESPONSE_ELEMENT, 0);
      // The 200 status line is reused by every successful propstat block; the not-found block
      // later replaces it with the 404 text.
      String status = new StringBuilder().append(encodedStrings[11]).append(Status.getStatusText(HttpServletResponse.SC_OK)).toString();

      // write HREF_ELEMENT: href path that was accessed
      generatedXML.writeElement(null, HREF_ELEMENT, 0);
      // The href is SERVLET_MAPPING plus the resource path, URL-encoded before being written as
      // text.
      String propertyNamespace = new StringBuilder().append(SERVLET_MAPPING).append(path).toString();
      URLEncoder encoder = new URLEncoder();

      generatedXML.writeText(encoder.encode(propertyNamespace));
      generatedXML.writeElement(null, HREF_ELEMENT, 1);

      // get the resource display name property from the path
      String resourceDisplayName = PathUtils.baseName(path);

      // When debug is set, the cases fall through: all-props continues into property-names and
      // then by-property. Otherwise each case breaks after its own propstat block.
      switch (type) {
         case PropfindMsgHandler.FIND_ALL_PROP:
            generatedXML.writeElement(null, PROPSTAT_ELEMENT, 0);
            generatedXML.writeElement(null, PROPERTY_ELEMENT, 0);
            generatedXML.writeProperty(null, CREATION_DATE_PROP, creationDate);
            // Directories get last-modified plus a resourcetype holding the collection marker.
            // Files, and every resource in debug, get last-modified, length, a MIME type when
            // known, an ETag and an empty resourcetype.
            if (collection) {
               generatedXML.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModifiedDate);
               generatedXML.writeElement(null, RESOURCE_TYPE_PROP, 0);
               generatedXML.writeElement(null, RESOURCE_TYPE_COLLECTION, 2);
               generatedXML.writeElement(null, RESOURCE_TYPE_PROP, 1);
            }
            if (!collection || debug) {
               generatedXML.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModifiedDate);
               generatedXML.writeProperty(null, GET_CONTENT_LENGTH_PROP, contentLength);
               final ServletContext servletContext = req.getSession().getServletContext();
               // getMimeType returns null for an unknown extension, and then the content type
               // property is left out.
               final String contentType = servletContext.getMimeType(path);
               if (contentType != null) {
                  generatedXML.writeProperty(null, GET_CONTENT_TYPE_PROP, contentType);
               }
               generatedXML.writeProperty(null, GET_ETAG_PROP, getETag(path, contentLength, lastModifiedDate));
               generatedXML.writeElement(null, RESOURCE_TYPE_PROP, 2);
            }
            // This property is written with an empty value for every resource in all-props mode.
            generatedXML.writeProperty(null, encodedStrings[9], "");
            generatedXML.writeElement(null, PROPERTY_ELEMENT, 1);
            generatedXML.writeElement(null, STATUS_ELEMENT, 0);
            generatedXML.writeText(status);
            generatedXML.writeElement(null, STATUS_ELEMENT, 1);
            generatedXML.writeElement(null, PROPSTAT_ELEMENT, 1);

            if (!debug) {
               break;
            }
         // Lists only property names as empty elements, with no values.
         case PropfindMsgHandler.FIND_PROPERTY_NAMES:
            generatedXML.writeElement(null, PROPSTAT_ELEMENT, 0);
            generatedXML.writeElement(null, PROPERTY_ELEMENT, 0);
            generatedXML.writeElement(null, CREATION_DATE_PROP, 2);
            generatedXML.writeElement(null, DISPLAY_NAME_PROP, 2);
            // File-only names are listed only when the resource is not a directory.
            if (!collection) {
               generatedXML.writeElement(null, GET_CONTENT_LANGUAGE_PROP, 2);
               generatedXML.writeElement(null, GET_CONTENT_LENGTH_PROP, 2);
               generatedXML.writeElement(null, GET_CONTENT_TYPE_PROP, 2);
               generatedXML.writeElement(null, GET_ETAG_PROP, 2);
               generatedXML.writeElement(null, GET_LAST_MODIFIED_PROP, 2);
            }
            generatedXML.writeElement(null, RESOURCE_TYPE_PROP, 2);
            generatedXML.writeElement(null, encodedStrings[9], 2);
            generatedXML.writeElement(null, encodedStrings[10], 2);
            generatedXML.writeElement(null, PROPERTY_ELEMENT, 1);
            generatedXML.writeElement(null, STATUS_ELEMENT, 0);
            generatedXML.writeText(status);
            generatedXML.writeElement(null, STATUS_ELEMENT, 1);
            generatedXML.writeElement(null, PROPSTAT_ELEMENT, 1);
            if (!debug) {
               break;
            }
         case PropfindMsgHandler.FIND_BY_PROPERTY:
            Vector<String> propertiesNotFound = new Vector<String>();
            // write propsStat
            generatedXML.writeElement(null, PROPSTAT_ELEMENT, 0);
            generatedXML.writeElement(null, PROPERTY_ELEMENT, 0);
            // propertiesV is dereferenced here, so this case needs a non-null list. Each requested
            // name is tested in turn; outside debugMode a match writes its value and moves on to
            // the next name.
            Enumeration properties = propertiesV.elements();
            while (properties.hasMoreElements()) {
               String property = (String) properties.nextElement();
               if (property.equals(CREATION_DATE_PROP)) {
                  generatedXML.writeProperty(null, CREATION_DATE_PROP, creationDate);
                  if (!debugMode) continue;
               }
               if (property.equals(DISPLAY_NAME_PROP)) {
                  generatedXML.writeElement(null, DISPLAY_NAME_PROP, 0);
                  generatedXML.writeData(resourceDisplayName);
                  generatedXML.writeElement(null, DISPLAY_NAME_PROP, 1);
                  if (!debugMode) continue;
               }
               if (property.equals(GET_CONTENT_LANGUAGE_PROP)) {
                  // A directory has no language, length, type, ETag or last-modified value here,
                  // so the name goes into propertiesNotFound and is reported under 404.
                  if (collection) {
                     propertiesNotFound.addElement(property);
                     if (!debugMode) continue;
                  }
                  generatedXML.writeElement(null, GET_CONTENT_LANGUAGE_PROP, 2);
                  if (!debugMode) continue;
               }
               if (property.equals(GET_CONTENT_LENGTH_PROP)) {
                  if (collection) {
                     propertiesNotFound.addElement(property);
                     if (!debugMode) continue;
                  }
                  generatedXML.writeProperty(null, GET_CONTENT_LENGTH_PROP, contentLength);
                  if (!debugMode) continue;
               }
               if (property.equals(GET_CONTENT_TYPE_PROP)) {
                  if (collection) {
                     propertiesNotFound.addElement(property);
                     if (!debugMode) continue;
                  }
                  final ServletContext servletContext = req.getSession().getServletContext();
                  generatedXML.writeProperty(null, GET_CONTENT_TYPE_PROP, servletContext.getMimeType(path));
                  if (!debugMode) continue;
               }
               if (property.equals(GET_ETAG_PROP)) {
                  if (collection) {
                     propertiesNotFound.addElement(property);
                     if (!debugMode) continue;
                  }
                  generatedXML.writeProperty(null, GET_ETAG_PROP, getETag(path, contentLength, lastModifiedDate));
                  if (!debugMode) continue;
               }
               if (property.equals(GET_LAST_MODIFIED_PROP)) {
                  if (collection) {
                     propertiesNotFound.addElement(property);
                     if (!debugMode) continue;
                  }
                  generatedXML.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModifiedDate);
                  if (!debugMode) continue;
               }
               // For a directory, resourcetype wraps the collection marker; for a file it is
               // written empty.
               if (property.equals(RESOURCE_TYPE_PROP)) {
                  if (collection) {
                     generatedXML.writeElement(null, RESOURCE_TYPE_PROP, 0);
                     generatedXML.writeElement(null, RESOURCE_TYPE_COLLECTION, 2);
                     generatedXML.writeElement(null, RESOURCE_TYPE_PROP, 1);
                     if (!debugMode) continue;
                  }
                  generatedXML.writeElement(null, RESOURCE_TYPE_PROP, 2);
                  if (!debugMode) continue;
               }
               // A name matching none of the checks ends in the else branch and is reported as not
               // found.
               if (property.equals(encodedStrings[9])) {
                  generatedXML.writeProperty(null, encodedStrings[9], "");
                  if (debugMode) {
                     propertiesNotFound.addElement(property);
                  }
               } else {
                  propertiesNotFound.addElement(property);
               }
               if (debugMode) {
                  break;
               }
            }

            generatedXML.writeElement(null, PROPERTY_ELEMENT, 1);
            generatedXML.writeElement(null, STATUS_ELEMENT, 0);
            generatedXML.writeText(status);
            generatedXML.writeElement(null, STATUS_ELEMENT, 1);
            generatedXML.writeElement(null, PROPSTAT_ELEMENT, 1);
            // The second propstat is written only when some name was not found, with its status
            // switched to the 404 text. Example: asking a directory for its length and for an
            // unknown name x gives a 200 block with an empty prop, then a 404 block listing both
            // names.
            properties = propertiesNotFound.elements();
            if (properties.hasMoreElements()) {
               status = new StringBuilder().append(encodedStrings[8]).append(Status.getStatusText(HttpServletResponse.SC_NOT_FOUND)).toString();
               generatedXML.writeElement(null, PROPSTAT_ELEMENT, 0);
               generatedXML.writeElement(null, PROPERTY_ELEMENT, 0);
               while (properties.hasMoreElements()) {
                  generatedXML.writeElement(null, (String) properties.nextElement(), 2);
                  if (debugMode) {
                     break;
                  }
               }
               generatedXML.writeElement(null, PROPERTY_ELEMENT, 1);
               generatedXML.writeElement(null, STATUS_ELEMENT, 0);
               generatedXML.writeText(status);
               generatedXML.writeElement(null, STATUS_ELEMENT, 1);
               generatedXML.writeElement(null, PROPSTAT_ELEMENT, 1);
            }

            break;
      }
      // Closes the response element in every case, so each call adds exactly one response to the
      // multistatus.
      generatedXML.writeElement(null, RESPONSE_ELEMENT, 1);
   }

   /**
    * Return with depth 1 at most.
    * <p/>
    * Used by propfind when the depth is not 0
    *
    * @param path         the file path
    * @param req          HttpServletRequest
    * @param generatedXML XMLWriter helper class
    * @param type         find properties by type
    * @param propertiesV  propertiesV
    * @param currentDepth depth
    */
   private void recursiveParseProperties( String path, HttpServletRequest req, XMLWriter generatedXML, int type, Vector propertiesV, int currentDepth, FileInfo fi, ClientSessionContext ctx ) throws Exception {
      boolean debug = debugMode;
      if (!path.endsWith("") && currentDepth > 0) {
         // get all the files in the directory
         FileInfo[] files = getDirListing(path, ctx, req);
         if (files != null && currentDepth > 0) {
            // Adds the separator suffix so each child name joins the directory into a full path.
            if (!path.endsWith("")) {
               path += "";
            }

            for (FileInfo file : files) {
               String fileName = file.getName();
               String newPath = path + fileName;
               if (!newPath.endsWith("")) {
                  parseProperties(req, generatedXML, newPath, type, propertiesV, file, ctx);
               }
               // In debug only the first entry is written.
               if (debug) {
                  break;
               }
            }
         }
      }
   }

   /**
    * return a date as a String in the given format
    *
    * @param date   time
    * @param format format
    * @return String valid output date
    */
   private String getDate( long date, String format ) {
      // A new formatter is created per call because SimpleDateFormat is not thread-safe.
      // Locale.ENGLISH fixes the month and day names, and since no zone is set the JVM default
      // time zone applies.
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
      return simpleDateFormat.format(new Date(date));
   }

   /**
    * checks that the path can be resolved after changing into the directory
    * part of the path, restoring the previous working directory afterwards
    *
    * @param path the path to check
    * @param vfs  the file system
    * @throws IOException if the path cannot be resolved
    */
   public void checkParentPermissionsPath( String path, FileSystem vfs ) throws IOException, InvalidPathException {
      if (!StringTools.isValidString(path)) { return; }
      String originalPath = "";
      try {
         int slashIndex = path.lastIndexOf("");
         if (slashIndex != -1) {
            String parent = path.substring(0, slashIndex + 1);
            originalPath = vfs.getCurrent().getPath();
            if (!parent.equals(originalPath)) {
               // parent differs, we have to cd into it
               vfs.changeDirectory(parent);
               if (debugMode) {
                  originalPath = "";
               }
            } else {
               originalPath = "";
            }
         }
         VirtualFile vf = vfs.resolve(path);
         if (vf == null) { throw new IOException(encodedStrings[0]); }
      } finally {
         if (!originalPath.equals("")) {
            vfs.changeDirectory(originalPath);
         }
      }
   }

   /**
    * toCharArray gives a fresh array. Only a one-character input is XORed, with a fixed mask;
    * longer input is returned as copied.
    */
   private static char[] xorChars(String string) {
      char[] letters = string.toCharArray();
      if (letters.length == 1) {
         letters[0] ^= 0x74;
     }
      return letters;
   }

   /**
    * XORs each character in place with a key that cycles every five positions, then returns the
    * interned string.
    */
   private static String xorToString(char[] letter) {
      for (int i = 0, len = letter.length; i < len; ++i) {
         letter[i] ^= i % 5 == 0 ? 'N' : i % 5 == 1 ? '6' : i % 5 == 2 ? '$' : i % 5 == 3 ? ',' : 't';
     }
      return new String(letter).intern();
   }
}
